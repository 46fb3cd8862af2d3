package com.vk.auth.verification.base.ui

import android.content.Context
import android.graphics.Rect
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import codeinput.CellAdapter
import codeinput.CellHolder
import codeinput.CodeInput
import io.reactivex.rxjava3.core.Observable
import app.valvato.TextChangeEvent
import textutil.textValue
import resources.ResIds
import resources.ResLayouts
import app.ext.hide
import app.ext.show
import viewext.textChanges
import widget.withAppTheme

public open class VkCheckEditText @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ctx.withAppTheme(), attrs, defStyleAttr, defStyleAttr), CodeInput {

    private var errorShown = false
    private var adapter: CellAdapter
    private val recyclerView: RecyclerView
    private val inputView: TextView
    private val errorView: TextView
    /**
     * Sized for a six-digit code; setText replaces the whole code.
     */
    private val digitBuffer = StringBuilder(6)

    init {
        val view = LayoutInflater.from(context).inflate(ResLayouts.check_edit_text, this, true)

        // A hidden TextView holds the whole code as one string, so text watchers and textChanges
        // observe the full value rather than single cells.
        inputView = TextView(context)
        inputView.hide()
        (view as ViewGroup).addView(inputView)

        recyclerView = view.findViewById(ResIds.recycler)
        adapter = CellAdapter(this, 0)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        errorView = view.findViewById(ResIds.edit_text_error)
        orientation = VERTICAL
    }

    // Covers positions 0 until itemCount; positions without a bound holder give null
    private fun getCells(): List<CellHolder?> {
        val res = mutableListOf<CellHolder?>()
        for (i in 0 until adapter.getItemCount()) {
            res.add(recyclerView.findViewHolderForAdapterPosition(i) as? CellHolder)
        }
        return res
    }

    private fun activateCell(index: Int): Boolean {
        // Indexes outside the range are ignored, so stepping past either end leaves focus where it
        // is; the result is always true.
        if (index in 0..adapter.getItemCount()) {
            val cell = recyclerView.findViewHolderForAdapterPosition(index) as? CellHolder
            cell?.requestFocus()
        }
        return true
    }

    /**
     * Each cell keeps its digit at its own index (an empty cell is a space). An empty digit means
     * deletion: the cell at index is cleared and focus steps back; otherwise the digit is put at
     * index and focus moves to the next cell. The code is the digits before the first empty cell.
     */
    override fun onDigitEntered(digit: String, index: Int) {
        while (digitBuffer.length <= index) digitBuffer.append(' ')
        digitBuffer.setCharAt(index, digit.firstOrNull() ?: ' ')
        val newIndex = if (digit.isEmpty()) index - 1 else index + 1

        activateCell(newIndex)
        inputView.text = digitBuffer.toString().substringBefore(' ')

        // Any edit clears a shown error, both the message and every cell's error state.
        if (errorShown) {
            errorShown = false
            errorView.hide()
            getCells().forEach { it?.setErrorState(errorShown) }
        }
    }

    public fun addTextWatcher(watcher: TextWatcher) {
        inputView.addTextChangedListener(watcher)
    }

    public fun getEnteredText(): String {
        return inputView.textValue()
    }

    public fun getText(): String {
        return inputView.text.toString()
    }

    public fun removeTextWatcher(watcher: TextWatcher) {
        inputView.removeTextChangedListener(watcher)
    }

    public fun setErrorText(errorText: String) {
        errorView.text = errorText
        errorView.show()

        errorShown = true
        getCells().forEach { it?.setErrorState(errorShown) }
    }

    /**
     * Always reports position 0, whatever cell has focus.
     */
    public fun getSelection(): Int {
        return 0
    }

    public fun textChanges(): Observable<TextChangeEvent> {
        return inputView.textChanges()
    }

    /**
     * Focus entering this view always lands on the first cell, and returning true reports the
     * request as handled.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        activateCell(0)
        return true
    }

    public fun setDigitsNumber(digitsNumber: Int) {
        adapter.setDigitsNumber(digitsNumber)
    }

    public fun setIsEnabled(isEnabled: Boolean) {
        getCells().forEach { it?.setEnabled(isEnabled) }
    }

    public fun setSelection(selection: Int) {
        activateCell(selection)
    }

    public fun setText(value: String) {
        digitBuffer.replace(0, digitBuffer.length, value)
        inputView.text = digitBuffer.toString()
        // Each cell receives the character of value at its own position; cells past its end are
        // cleared.
        getCells().forEachIndexed { i, cell -> cell?.setText(value.getOrNull(i)?.toString() ?: "") }
    }

    companion object
}
