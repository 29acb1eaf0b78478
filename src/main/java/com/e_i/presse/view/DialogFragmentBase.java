package com.e_i.presse.view;

/**
 * Base of the app's dialogs: the framework dialog, whose listener is told when it is dismissed.
 */
public abstract class DialogFragmentBase<T extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener> extends com.e_i.presse.core.view.DialogFragmentBase<T> {
}
