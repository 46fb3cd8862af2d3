/*
 * Shows a game's action menu as a modal bottom sheet and connects it to an ActionMenuPresenter
 * that holds the menu logic. show stores the context, builds and shows the sheet, then attaches
 * MenuSheetCallbacks so the presenter can push items into the OnboardingAdapter, ask for a height
 * refresh or ask for a removal confirmation. The sheet reports its scroll position into
 * scrollState, and canDragAt reads it to decide whether a drag may move the sheet. The flag
 * setters store each value and forward it to the presenter. Dismissing the sheet clears presenter
 * requests, empties the list and closes any extra popups.
 */
package app.actionmenu

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.bottomsheet.BottomSheet
import app.bottomsheet.ModalBottomSheetDialog
import app.bottomsheet.SheetLifecycle
import app.ext.getActivity
import app.ext.getThemeColor
import app.webapp.Popup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import browser.bridge.BrowserView
import com.vk.core.ui.bottomsheet.internal.ModalBottomSheetBehavior
import device.DimensionUtils
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge
import menu.ActionMenuCallback
import menu.GameMenu
import res.R
import scroll.ScrollMode

class GameMenuSheet(
    private val delegate: BrowserView.BrowserPresenter,
    callback: ActionMenuCallback,
    debugModeOn: Boolean
) : GameMenu, ModalBottomSheetBehavior.InterceptStrategy {

    /**
     * Built from the same delegate and callback as this class; it has no view until show attaches
     * MenuSheetCallbacks.
     */
    private val sheetController = ActionMenuPresenter(
        delegate, callback, debugModeOn
    )

    /**
     * Set only in show; while null, the anchor popup and the remove confirmation do nothing.
     */
    private var context: Context? = null
    private var dialog: SuperappHostBridge.Dismissible? = null
    private var secondDialog: SuperappHostBridge.Dismissible? = null

    private var draggable = false
    /**
     * Initial flags come from delegate.appInfo: with no appInfo the booleans are false, cancelable
     * is null and scrollable is true.
     */
    private var hideable = delegate.appInfo?.isFavorite ?: false
    private var cancelable: Boolean? = delegate.appInfo?.isBadgesAllowed
    private var fitToContents = delegate.appInfo?.isButtonAddedToProfile ?: false
    private var skipCollapsed = delegate.appInfo?.isRecommended ?: false
    private var scrollable = delegate.appInfo?.profileButtonAvailable != true

    private val coordinator = OnboardingAdapter(
        listener = sheetController,
        onboarding = object : ActionAnchorListener {
            override fun onActionAnchored(action: ActionType, rect: Rect) {
                // Needs an Activity resolved from the stored context, so nothing happens before
                // show or when none is found.
                context?.let { getActivity(it) }?.let { activity ->
                    if (!scrollable) {
                        scrollable = true
                        // Any earlier popup is closed before its reference is replaced, so no
                        // popup is left without a handle.
                        dialog?.dismiss()
                        dialog =
                            ServiceLocator.hostBridge().createGroupView(activity, rect) {
                                // Tapping the popup is handled as if the anchored menu item itself
                                // were clicked.
                                sheetController.onActionMenuItemClick(action)
                            }
                    }
                }
            }
        },
        horizontalActionsOnboarding = HorizontalActionsOnboarding()
    )

    /**
     * Set when the sheet is shown and cleared on dismiss; dismiss and showEmpty do nothing while
     * it is null.
     */
    private var bottomSheet: BottomSheet? = null

    private var scrollState: ScrollMode = ScrollMode.CAN_SCROLL_BOTTOM

    /**
     * In the expanded state, dragging is refused only while the content can still scroll in the drag
     * direction; in any other state it is always allowed.
     */
    override fun canDragAt(state: Int, dy: Float): Boolean {
        val startingOrExpanding = state == BottomSheetBehavior.STATE_EXPANDED
        // Dragging is refused only when expanded while the content can still scroll in the drag direction
        val demand = when (scrollState) {
            // Upward drags (dy < 0) count as scrollable here; for example, expanded with dy = -4
            // gives demand true and the drag is refused, while dy = 4 is allowed.
            ScrollMode.CAN_SCROLL_TOP -> {
                when {
                    dy < 0 -> true
                    else -> false
                }
            }
            ScrollMode.CAN_SCROLL_BOTTOM -> {
                when {
                    // Here a downward or zero drag counts as scrollable, so state EXPANDED with dy
                    // = 5 returns false; modes not listed give demand false, so dragging is always
                    // allowed.
                    dy >= 0 -> true
                    else -> false
                }
            }
            ScrollMode.CAN_SCROLL_BOTH -> true
            else -> false
        }

        return when {
            !demand -> true
            !startingOrExpanding -> true
            else -> false
        }
    }

    /**
     * The context must be stored before showSheet, because the skip-collapsed and insets checks
     * read it. Attaching after the sheet is shown means bottomSheet is already set when the
     * presenter first calls back. The integer argument is not used.
     */
    override fun show(context: Context, tag: String, integer: Int?) {
        this.context = context
        showSheet(
            ctx = context,
            tag = tag
        )
        sheetController.attach(MenuSheetCallbacks())
    }

    /**
     * The show listener installs this class as the intercept strategy so that canDragAt is
     * consulted, and the selection listener keeps scrollState current. Collapsed state is skipped
     * only in landscape.
     */
    private fun showSheet(ctx: Context, tag: String): BottomSheet {
        val builder = BottomSheet.Builder(ctx, stateListener).setHeaderPadding(ctx.getThemeColor(R.attr.sheet_header_color))
            .setDismissListener { onSheetDismissed(it) }
            .setCancelable(false)
            .setHeaderSticky(true)
            .setTrailingVisible(false)
            .setMaxPeekHeight(0)
            .also {
                ServiceLocator.uiSettings()
                ServiceLocator.uiSettings()
            }
            .setSkipCollapsed(
                context?.let { DimensionUtils.isLandscape(it) } ?: false
            )
            .setShowListener { bs ->
                bs.setInterceptStrategy(this@GameMenuSheet)
                ServiceLocator.uiSettings()
            }
            .setBottomPadding(0)
            .setSelectionListener { scrollState = it }
            .setSnapStrategy(SheetPeekBehavior())
            .setInsetsListener { view, insets ->
                onApplyWindowInsets(view, insets)
            }

        // HTML5 games open full screen; the drag handle is hidden there except on tablets.
        if (delegate.app.isHtml5Game) {
            builder.setFullScreen()
            if (!DimensionUtils.isTablet(ctx)) {
                builder.setHideDragHandle()
            }
        }

        return builder.setAdapter(coordinator, true)
            .show(tag)
            .also {
                bottomSheet = it
            }
    }

    private fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (delegate.app.isHtml5Game && context?.let { DimensionUtils.isLandscape(it) } == true) {
            return WindowInsetsCompat.CONSUMED // consume insets for full screen mode
        }
        // In all other cases the insets pass through unchanged.
        return insets
    }

    private fun onSheetDismissed(dialogInterface: DialogInterface) {
        // Pending presenter requests are cleared and the list emptied first, then the sheet
        // reference is dropped and both popups are closed.
        sheetController.clearRequests()
        coordinator.submitList(emptyList())
        bottomSheet = null
        dialog?.dismiss()
        secondDialog?.dismiss()
    }

    override fun setSkipCollapsed(value: Boolean) {
        skipCollapsed = value
        sheetController.setRecommended(value)
    }

    override fun setFitToContents(value: Boolean) {
        fitToContents = value
        sheetController.setAddedToProfile(value)
    }

    override fun dismiss() {
        bottomSheet?.dismissSheet()
    }

    override fun setHideable(value: Boolean) {
        hideable = value
        sheetController.setFavorite(value)
    }

    override fun setCancelable(value: Boolean?) {
        cancelable = value
        // A null value is stored but not forwarded to the presenter.
        cancelable?.let { sheetController.setBadgesAllowed(it) }
    }

    override fun setDraggable(value: Boolean) {
        draggable = value
        sheetController.setNotificationsAllowed(value)
    }

    /**
     * Initialized at construction, so it is ready before show can pass it to the builder; it
     * reports show and hide events to the presenter.
     */
    private val stateListener = object : SheetLifecycle.DialogListener {
        override fun onShown() {
            sheetController.sendViewEvent()
        }

        override fun onHidden() {
            sheetController.onDismiss()
        }
    }

    /**
     * The view side the presenter calls after attach.
     */
    inner class MenuSheetCallbacks : ActionMenuView {

        override fun showItems(menuConfig: List<OnboardingItem>) {
            coordinator.submitList(menuConfig)
        }

        /**
         * The height is refreshed only when the sheet's dialog is a ModalBottomSheetDialog.
         */
        override fun showEmpty() {
            (bottomSheet?.dialog as? ModalBottomSheetDialog)?.refreshHeight()
        }

        override fun removeFavoriteById(title: String) {
            val ctx = context ?: return
            // The confirm action carries payload -1 and the cancel action -2; the title is
            // inserted into the message text.
            ServiceLocator.hostBridge().showActionMenu(
                sheet = Popup.Dialog(
                    title = ctx.getString(R.string.vk_apps_game_remove_from_menu),
                    message = ctx.getString(R.string.vk_apps_remove_from_menu_message, title),
                    type = Popup.DialogType.CONFIRMATION,
                    positive = Popup.Action(ctx.getString(R.string.vk_apps_remove_action), -1),
                    negative = Popup.Action(ctx.getString(R.string.cancel), -2)
                ),
                listener = ConfirmRemoveListener()
            )
        }

        inner class ConfirmRemoveListener : SuperappHostBridge.MenuDismissListener {
            override fun onMenuAction(data: Popup.Action) {
                // Only the confirm payload (-1) removes the item; cancel (-2) or any other action
                // is ignored.
                if (data.payload == -1) sheetController.removeFromMenu()
            }
        }
    }

    companion object
}
