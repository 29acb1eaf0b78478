/*
 * Shows a cancelable dialog wrapping a DisplaySettingsView for zoom and theme. onCreate obtains
 * the view model through an application-backed factory and observes its zoom and theme, pushing
 * each value into the view. These observers dereference displaySettingsView, so createView must
 * have assigned it before the first value is delivered. Validating copies the view's current zoom
 * and theme back to the view model and dismisses; cancelling dismisses without saving.
 */
package com.e_i.presse.view.common.displaysettings

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener
import com.e_i.presse.view.DialogFragmentBase

/**
 * Instances are meant to come from newInstance(), which always makes the dialog
 * cancelable.
 */
class DisplaySettingsDialog constructor() : DialogFragmentBase<DisplaySettingsDialog.Listener>(), DisplaySettingsView.Listener {

    interface Listener : DialogFragmentBaseListener {
    }

    lateinit var displaySettingsView: DisplaySettingsView
    lateinit var viewModel: DisplaySettingsDialogViewModel

    override fun getLayoutId(): Int {
        return R.layout.display_settings_dialog_layout
    }

    override fun createView(): View {
        val result: View = super.createView()

        displaySettingsView = result.findViewById(R.id.v_display_settings)
        displaySettingsView.setListener(this)

        return result
    }

    override fun handlePositiveButtonClick(): Boolean {
        // If either lateinit property is still unset, nothing is saved, but true is returned all
        // the same.
        if (this::displaySettingsView.isInitialized && this::viewModel.isInitialized) {
            viewModel.setZoomLevel(displaySettingsView.zoomValue)
            viewModel.setTheme(displaySettingsView.selectedTheme)
        }
        return true
    }

    /**
     * A utility method to create a cancelable instance of the DisplaySettingsDialog
     */

    companion object {
        fun newInstance(): DisplaySettingsDialog {
            val result = DisplaySettingsDialog()
            result.isCancelable = true
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = BaseApplication.getApplication()
        val factory = DisplaySettingsDialogViewModel.Factory(application)
        viewModel = ViewModelProvider(this, factory).get(DisplaySettingsDialogViewModel::class.java)

        val zoomLevel = viewModel.getZoomLevel()
        zoomLevel.observe(this) {
            // A null zoom falls back to 1f.
            displaySettingsView.setZoomValue(it ?: 1f)
        }
        val theme = viewModel.getTheme()
        theme.observe(this, {
            // A null theme leaves the current selection untouched.
            it?.let { theme ->
                displaySettingsView.setSelectedTheme(theme)
            }
        })
    }

    override fun userHasClickedOnCancel() {
        dismiss()
    }

    override fun userHasClickedOnValidate() {
        // The Boolean result is ignored, so the dialog closes whether or not values were saved.
        handlePositiveButtonClick()
        dismiss()
    }
}
