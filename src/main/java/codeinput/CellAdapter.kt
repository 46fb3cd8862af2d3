/*
 * Holds only a cell count, with one EditText per cell and no data per position.
 */
package codeinput

import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView

/**
 * One [CellHolder] per digit of the code.
 */
class CellAdapter(private val codeInput: CodeInput, private var digitsNumber: Int) :
    RecyclerView.Adapter<CellHolder>() {

    /**
     * Each holder gets a new EditText and the shared CodeInput to report to.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder =
        CellHolder(EditText(parent.context), codeInput)

    /**
     * Nothing is bound: a cell's text lives in its EditText, and the holder reads its position
     * when the user types.
     */
    override fun onBindViewHolder(holder: CellHolder, position: Int) = Unit

    override fun getItemCount(): Int = digitsNumber

    fun setDigitsNumber(digitsNumber: Int) {
        this.digitsNumber = digitsNumber
        // A full refresh, because the whole cell count changed. Reused cells keep whatever text
        // they had.
        notifyDataSetChanged()
    }
}
