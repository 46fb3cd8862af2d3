package app.auth

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.ext.getThemeColor
import app.image.ImageLoader
import util.ContextResourceUtils

/**
 * Фабрика для создания настроек иконки с тенью
 */
object ShadowIconFactory {
    /**
     * Создает ImageLoader.ImageParams для круглой иконки
     * с настройками placeholder и границы.
     */
    fun createIconConfig(
        context: Context,
        placeholderRes: Int = cs.nk.R.drawable.vk_ic_photo_placeholder_64,
        placeholderLayerTint: Int? = context.getThemeColor(cs.nk.R.attr.vkPlaceholderTint)
    ): ImageLoader.ImageParams {
        return ImageLoader.ImageParams(
            isCircle = true,
            placeholderRes = placeholderRes,
            placeholderLayerTint = placeholderLayerTint,
            borderWidth = ViewUtils.dpToPx(0.5f).toFloat(),
            borderColor = ContextResourceUtils.getColor(context, cs.nk.R.attr.divider)
        )
    }

    /**
     * Добавляет тень и границу к иконке
     * и применяет закругленные углы. Создаёт canvas только нужного размера с учётом тени
     * Сначала рисуем тень (без contentРис), потом рисуем bitmap поверх с порт-даффом, чтобы не было двойного края.
     */
    @JvmStatic
    fun addShadow(context: Context, icon: Bitmap): Bitmap {
        val width = icon.width.toFloat()
        val height = icon.height.toFloat()

        // Отступы для тени
        val shadowBlurRadius = ViewUtils.dpToPx(12f).toFloat()
        // The blur radius and corner radius are separate values, although both are 12dp now.
        val cornerRadius = ViewUtils.dpToPx(12f).toFloat()

        // Вычисляем размеры canvas с учётом тени
        val horizontalPadding = shadowBlurRadius * 2
        val verticalPadding = shadowBlurRadius * 2
        // The output gets a blur-radius margin on every side, e.g. a 100px icon at density 2 (24px
        // blur) becomes 148px.
        val totalWidth = (width + horizontalPadding).toInt()
        val totalHeight = (height + verticalPadding).toInt()

        // Создаём canvas только нужного размера с учётом тени
        val out = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // 1. Тень (без contentРис), рисуем только по закруглённому прямоугольнику
        paint.setShadowLayer(
            shadowBlurRadius,
            0f,
            0f,
            ContextCompat.getColor(
                context,
                cs.nk.R.color.msshadow
            )
        )
        val left = shadowBlurRadius
        val top = shadowBlurRadius
        val right = width + shadowBlurRadius
        val bottom = height + shadowBlurRadius
        // The shadow is drawn only from the rounded-rect shape, which is why the icon fits the
        // rect exactly.
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint)
        // Убираем тень для дальнейшего рисования
        paint.setShadowLayer(0f, 0f, 0f, 0)

        // 2. рисуем закруглённый прямоугольник под bitmap (для clipping по углам)
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint)
        // 3. рисуем bitmap с порт-даффом (без двойного края)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // SRC_IN keeps the bitmap pixels only where the rect was just drawn, clipping the corners.
        // The fill must be drawn before this with the shadow already cleared.
        canvas.drawBitmap(icon, left, top, paint)

        // 4. рисуем границу поверх
        paint.style = Paint.Style.STROKE
        paint.color = ContextResourceUtils.getColor(context, cs.nk.R.attr.divider)
        // The stroke is centred on the rect edge, so half of it falls over the icon.
        paint.strokeWidth = ViewUtils.dpToPx(.5f).toFloat()
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint)
        return out
    }

    fun getFontFromAttributes(context: Context, ta: TypedArray, fontAttr: Int): Typeface? {
        // A missing attribute gives -1, and getFont then throws; the catch turns that into a
        // fallback by name.
        val fontResId = ta.getResourceId(fontAttr, -1)
        val font = try {
            ResourcesCompat.getFont(context, fontResId)
        } catch (_: Exception) {
            null
        }
        // Если шрифт из ресурсов не загрузился, создаём его по имени
        return font ?: ta.getString(fontAttr)?.let { Typeface.create(it, Typeface.NORMAL) }
    }


}
