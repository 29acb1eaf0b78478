/*
 * A self-contained search form that inflates its own layout and acts as the text, focus and click
 * listener for its fields, reporting to a host through Listener. Typing more than two characters
 * into the focused "where" field asks the host for locations. The host answers through
 * setLocations, which fills a popup under that field, and picking an entry stores its key in
 * selectionLocationKey. Date fields open a DatePickerDialog, the search icon packs every field
 * into SearchParameters, and setParameters refills the form. Call setCategories before
 * setParameters, so that a category key can be mapped to a spinner position.
 */
package com.e_i.presse.view.pso.search

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.Spinner

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.e_i.presse.R
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.TypefaceUtils

import java.util.Calendar

/**
 * One instance handles every event from its child views and tells them apart by comparing the
 * event's view with the stored field references.
 */
class PsoSearchFormView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context,
        attributeSet, defStyleAttr), TextWatcher, View.OnFocusChangeListener, View.OnClickListener,
        LocationAdapter.Listener {

    /**
     * The host is expected to answer userHasSearchedLocation by calling setLocations with the
     * matching results.
     */
    interface Listener {
        fun userHasSearchedLocation(searchedText: String)
        fun userHasClickedOnSearch(searchParameter: SearchParameters)
    }

    var listener: Listener? = null

    private var extendedSwitch: SwitchCompat? = null
    private var categorySpinner: Spinner? = null
    private var keyWordTextBox: EditText? = null
    private var whereTextBox: EditText? = null
    private var startDateTextBox: CustomTextView? = null
    private var endDateTextBox: CustomTextView? = null
    private var searchButton: ImageView? = null
    private var keywordReset: ImageView? = null
    private var whereReset: ImageView? = null
    private var startDateReset: ImageView? = null
    private var endDateReset: ImageView? = null

    private var categories: List<Category>? = null
    /**
     * This key is set only when a popup entry is picked or setParameters supplies it. It is
     * cleared whenever the focused where field is edited or reset, so a typed label that was never
     * picked is searched with a null key.
     */
    private var selectionLocationKey: String? = null

    private var locationAdapter: LocationAdapter? = null
    private var locationListPopupWindow: ListPopupWindow? = null

    init {
        // The layout is inflated with this view as parent, and during init the view is not yet
        // attached, so rootView lookups search this form's own children.
        View.inflate(context, R.layout.pso_search_form_layout, this)
        extendedSwitch = rootView?.findViewById(R.id.sw_extended)
        categorySpinner = rootView?.findViewById(R.id.sp_category)
        keyWordTextBox = rootView?.findViewById(R.id.et_keyword)
        whereTextBox = rootView?.findViewById(R.id.et_where)
        startDateTextBox = rootView?.findViewById(R.id.et_start_date)
        endDateTextBox = rootView?.findViewById(R.id.et_end_date)
        searchButton = rootView?.findViewById(R.id.iv_search)
        keywordReset = rootView?.findViewById(R.id.iv_keyword_reset)
        whereReset = rootView?.findViewById(R.id.iv_where_reset)
        startDateReset = rootView?.findViewById(R.id.iv_start_date_reset)
        endDateReset = rootView?.findViewById(R.id.iv_end_date_reset)

        keyWordTextBox?.typeface = TypefaceUtils.loadFranklinMedium(context)
        whereTextBox?.typeface = TypefaceUtils.loadFranklinMedium(context)

        locationAdapter = LocationAdapter(context, R.layout.pso_search_input_list_item_layout, this)
        // The popup is non-modal, so the where field keeps focus and keyboard input while
        // suggestions are shown.
        locationListPopupWindow = ListPopupWindow(context).apply {
            anchorView = whereTextBox
            setModal(false)
            promptPosition = ListPopupWindow.POSITION_PROMPT_ABOVE
            setAdapter(locationAdapter)
        }

        keyWordTextBox?.onFocusChangeListener = this
        whereTextBox?.onFocusChangeListener = this
        keyWordTextBox?.addTextChangedListener(this)
        whereTextBox?.addTextChangedListener(this)
        // The date fields get the text watcher too, but onTextChanged ignores every change made
        // while the where field lacks focus.
        startDateTextBox?.addTextChangedListener(this)
        endDateTextBox?.addTextChangedListener(this)

        keyWordTextBox?.setOnClickListener(this)
        whereTextBox?.setOnClickListener(this)
        startDateTextBox?.setOnClickListener(this)
        endDateTextBox?.setOnClickListener(this)
        keywordReset?.setOnClickListener(this)
        whereReset?.setOnClickListener(this)
        startDateReset?.setOnClickListener(this)
        endDateReset?.setOnClickListener(this)
        searchButton?.setOnClickListener(this)
    }

    /**
     * This is a linear scan by key that returns the index of the first match. For keys [a, b, c],
     * key "b" gives 1. A missing key or an unset list gives 0, which selects the first entry.
     */
    private fun getCategoryPosition(key: String): Int {
        categories?.forEach { category ->
            if (key == category.key) {
                return categories?.indexOf(category) ?: 0
            }
        }
        return 0
    }

    private fun hideKeyboard() {
        val inputMethodManager: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun performSearch() {
        hideKeyboard()
        // Both dates are parsed back from the displayed text and treated as nullable.
        val startDate = DateToStringUtils.parseLightDateUtcFormat(startDateTextBox?.text?.toString())
        val endDate = DateToStringUtils.parseLightDateUtcFormat(endDateTextBox?.text?.toString())
        // The end date falls back to the start date and is only sent along with a start date
        val searchEndDate = startDate?.let { if (endDate != null && !it.after(endDate)) endDate else it }
        // For example, a start of the 12th and an end of the 10th sends the 12th as both dates.
        // The category key is null when the selected item is not a Category, and extended defaults
        // to false if the switch is absent.
        listener?.userHasClickedOnSearch(SearchParameters(extendedSwitch?.isChecked ?: false,
                (categorySpinner?.selectedItem as? Category)?.key,
                selectionLocationKey,
                whereTextBox?.text?.toString(),
                startDate,
                searchEndDate,
                keyWordTextBox?.text?.toString()))
    }

    /**
     * The where key is cleared here explicitly because setText on an unfocused where field does
     * not pass onTextChanged's focus guard.
     */
    private fun resetInput(resetView: ImageView) {
        if (resetView == keywordReset) {
            keyWordTextBox?.setText(null)
            keyWordTextBox?.requestFocus()
        } else if (resetView == whereReset) {
            whereTextBox?.setText(null)
            selectionLocationKey = null
            whereTextBox?.requestFocus()
        } else if (resetView == startDateReset) {
            startDateTextBox?.setText(null)
        } else if (resetView == endDateReset) {
            endDateTextBox?.setText(null)
        }
        handleResetButtons()
    }

    /**
     * The picker opens on the start field's own date. For the end field it opens on the end
     * field's date, or on the start date when the end field is empty. It opens on today when
     * nothing parses.
     */
    private fun showDatePicker(sourceView: CustomTextView) {
        hideKeyboard()
        val calendar = Calendar.getInstance()
        if (sourceView == startDateTextBox) {
            DateToStringUtils.parseLightDateUtcFormat(sourceView.text?.toString())?.apply {
                calendar.time = this
            }
        } else if (sourceView == endDateTextBox) {
            if (sourceView.text?.toString().isNullOrEmpty()) {
                DateToStringUtils.parseLightDateUtcFormat(startDateTextBox?.text?.toString())?.apply {
                    calendar.time = this
                }
            } else {
                DateToStringUtils.parseLightDateUtcFormat(sourceView.text?.toString())?.apply {
                    calendar.time = this
                }
            }
        }
        // DatePickerDialog reports a zero-based month, which Calendar.set expects as is. Only the
        // date part of selectedDate reaches the text.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val selectedDate = Calendar.getInstance()
            selectedDate.set(year, monthOfYear, dayOfMonth)
            sourceView.setText(DateToStringUtils.getLightDateUtcFormat(selectedDate.time))
            // Text changes do not refresh the clear icons by themselves, so the icons are updated
            // here after a date is picked.
            handleResetButtons()
        }

        DatePickerDialog(sourceView.context, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * TextWatcher requires this method, and all text handling happens in onTextChanged.
     */
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Each clear icon is shown only while its field holds text. The form runs this after focus
     * changes, resets, picked dates and locations, and setParameters.
     */
    fun handleResetButtons() {
        if (keyWordTextBox?.text.isNullOrEmpty()) {
            keywordReset?.visibility = View.GONE
        } else {
            keywordReset?.visibility = View.VISIBLE
        }
        if (whereTextBox?.text.isNullOrEmpty()) {
            whereReset?.visibility = View.GONE
        } else {
            whereReset?.visibility = View.VISIBLE
        }
        if (startDateTextBox?.text.isNullOrEmpty()) {
            startDateReset?.visibility = View.GONE
        } else {
            startDateReset?.visibility = View.VISIBLE
        }
        if (endDateTextBox?.text.isNullOrEmpty()) {
            endDateReset?.visibility = View.GONE
        } else {
            endDateReset?.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        when {
            view == categorySpinner -> hideKeyboard()
            // The casts hold because each branch matches only fields of that type.
            view == startDateTextBox || view == endDateTextBox -> showDatePicker(view as CustomTextView)
            view == searchButton -> performSearch()
            view == keywordReset || view == whereReset || view == startDateReset || view == endDateReset -> resetInput(view as ImageView)
        }
    }

    /**
     * Leaving the where field closes the suggestion list. Every focus change also refreshes the
     * clear icons, which is when text typed by the user gets its icon.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus && view == whereTextBox) {
            locationListPopupWindow?.dismiss()
            hideKeyboard()
        }
        handleResetButtons()
    }

    /**
     * The focus guard keeps programmatic setText calls on an unfocused where field from starting a
     * search or dropping the stored location key.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (whereTextBox?.isFocused != true) {
            return
        }
        selectionLocationKey = null
        if (text != null) {
            // For example, "par" (3 characters) asks for locations, while "pa" closes the popup
            // without a request.
            if (text.length > 2) {
                listener?.userHasSearchedLocation(text.toString())
            } else {
                locationListPopupWindow?.dismiss()
            }
        }
    }

    /**
     * The list is kept for getCategoryPosition. Each spinner row shows a Category's toString.
     */
    fun setCategories(categories: List<Category>) {
        this.categories = categories
        categorySpinner?.let { spinner ->
            val spinnerAdapter = ArrayAdapter(spinner.context, R.layout.pso_search_input_spinner_item_layout,
                    categories)
            spinnerAdapter.setDropDownViewResource(R.layout.pso_search_input_list_item_layout)
            spinner.adapter = spinnerAdapter
        }
    }

    fun setLocations(locations: List<Location>) {
        // Results that arrive after the where field has lost focus are dropped, so a late answer
        // cannot reopen the popup. Otherwise the results replace the popup's contents.
        if (whereTextBox?.isFocused == true) {
            locationAdapter?.clear()
            locationAdapter?.addAll(locations)
            locationListPopupWindow?.show()
        }
    }

    fun setParameters(searchParameters: SearchParameters) {
        // Every field is cleared first, so any value missing from searchParameters ends up empty
        // instead of keeping the old input.
        extendedSwitch?.isChecked = searchParameters.extended
        categorySpinner?.setSelection(0)
        keyWordTextBox?.setText(null)
        whereTextBox?.setText(null)
        keyWordTextBox?.setText(null)
        startDateTextBox?.setText(null)
        endDateTextBox?.setText(null)
        searchParameters.categoryKey?.apply {
            categorySpinner?.setSelection(getCategoryPosition(this))
        }
        searchParameters.text?.apply {
            keyWordTextBox?.setText(Editable.Factory.getInstance().newEditable(this))
        }
        searchParameters.locationLabel?.apply {
            whereTextBox?.setText(Editable.Factory.getInstance().newEditable(this))
        }
        // The key is assigned after the label's setText, so it survives even if the where field
        // was focused and onTextChanged cleared it.
        selectionLocationKey = searchParameters.locationKey
        searchParameters.startDate?.apply {
            startDateTextBox?.setText(Editable.Factory.getInstance().newEditable(DateToStringUtils.getLightDateUtcFormat(this)))
        }
        searchParameters.endDate?.apply {
            endDateTextBox?.setText(Editable.Factory.getInstance().newEditable(DateToStringUtils.getLightDateUtcFormat(this)))
        }
        handleResetButtons()
    }

    /**
     * Focus is cleared before setText, so onTextChanged's guard skips the new label. That keeps
     * the key just stored and avoids a fresh location search.
     */
    override fun userHasClickedOnLocation(location: Location) {
        selectionLocationKey = location.key
        whereTextBox?.clearFocus()
        whereTextBox?.setText(Editable.Factory.getInstance().newEditable(location.label))
        locationListPopupWindow?.dismiss()
        handleResetButtons()
    }
}
