// Stand-in for FragNav's FragNavController (com.ncapdevi.fragnav): one fragment stack per tab over a FragmentManager and a container.
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Each tab keeps a stack of fragment tags; the bottom one is the tab's root, made by the
 * RootFragmentListener when the tab is first shown. Only the top of the current stack is attached
 * to the container: the others stay in the FragmentManager, detached.
 */
public class FragNavController {

    public static final int TAB1 = 0;
    public static final int TAB2 = 1;
    public static final int TAB3 = 2;
    public static final int TAB4 = 3;
    public static final int TAB5 = 4;

    private static final String STATE_KEY = FragNavController.class.getName();

    public interface RootFragmentListener {
        int getNumberOfRootFragments();

        @NonNull
        Fragment getRootFragment(int index);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    private RootFragmentListener rootFragmentListener;
    private int currentIndex = -1;
    private int tagCount;
    private boolean executing;

    public FragNavController(@NonNull FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragmentListener(@Nullable RootFragmentListener rootFragmentListener) {
        this.rootFragmentListener = rootFragmentListener;
    }

    // Restores the stacks saved by onSaveInstanceState (the FragmentManager has restored the
    // fragments themselves), otherwise shows the root of the given tab.
    public void initialize(int index, @Nullable Bundle savedInstanceState) {
        stacks.clear();
        int count = rootFragmentListener.getNumberOfRootFragments();
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        for (int i = 0; i < count; i++) {
            ArrayList<String> stack = new ArrayList<>();
            if (state != null && state.getStringArrayList("stack" + i) != null) {
                for (String tag : state.getStringArrayList("stack" + i)) {
                    if (fragmentManager.findFragmentByTag(tag) != null) {
                        stack.add(tag);
                    }
                }
            }
            stacks.add(stack);
        }
        if (state != null) {
            tagCount = state.getInt("tagCount");
            index = state.getInt("currentIndex", index);
        }
        checkIndex(index);
        currentIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        showTop(transaction);
        commit(transaction);
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        Bundle state = new Bundle();
        for (int i = 0; i < stacks.size(); i++) {
            state.putStringArrayList("stack" + i, stacks.get(i));
        }
        state.putInt("tagCount", tagCount);
        state.putInt("currentIndex", currentIndex);
        outState.putBundle(STATE_KEY, state);
    }

    @Nullable
    public Fragment getCurrentFrag() {
        if (currentIndex < 0 || stacks.get(currentIndex).isEmpty()) {
            return null;
        }
        List<String> stack = stacks.get(currentIndex);
        return fragmentManager.findFragmentByTag(stack.get(stack.size() - 1));
    }

    public void switchTab(int index) {
        checkIndex(index);
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        detachCurrent(transaction);
        currentIndex = index;
        showTop(transaction);
        commit(transaction);
    }

    public void pushFragment(@Nullable Fragment fragment) {
        pushFragment(fragment, null);
    }

    public void pushFragment(@Nullable Fragment fragment, @Nullable FragNavTransactionOptions options) {
        if (fragment == null || currentIndex < 0) {
            return;
        }
        FragmentTransaction transaction = beginTransaction(options, false);
        detachCurrent(transaction);
        add(transaction, fragment);
        commit(transaction);
    }

    public void replaceFragment(@NonNull Fragment fragment) {
        replaceFragment(fragment, null);
    }

    // The current screen is removed and the new one takes its place in the stack.
    public void replaceFragment(@NonNull Fragment fragment, @Nullable FragNavTransactionOptions options) {
        FragmentTransaction transaction = beginTransaction(options, false);
        List<String> stack = stacks.get(currentIndex);
        if (!stack.isEmpty()) {
            Fragment current = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
            if (current != null) {
                transaction.remove(current);
            }
        }
        add(transaction, fragment);
        commit(transaction);
    }

    public void popFragments(int popDepth) {
        popFragments(popDepth, null);
    }

    // A root cannot be popped; a depth reaching the root clears the stack down to it.
    public void popFragments(int popDepth, @Nullable FragNavTransactionOptions options) {
        List<String> stack = stacks.get(currentIndex);
        if (stack.size() <= 1) {
            throw new UnsupportedOperationException("You can not popFragment the rootFragment. If you need to change this fragment, use replaceFragment(fragment)");
        }
        if (popDepth < 1) {
            throw new UnsupportedOperationException("popFragments parameter needs to be greater than 0");
        }
        FragmentTransaction transaction = beginTransaction(options, true);
        for (int i = 0; i < popDepth && stack.size() > 1; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        showTop(transaction);
        commit(transaction);
    }

    public void clearStack() {
        List<String> stack = stacks.get(currentIndex);
        if (stack.size() > 1) {
            popFragments(stack.size() - 1, null);
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized, Index : " + index);
        }
    }

    private FragmentTransaction beginTransaction(@Nullable FragNavTransactionOptions options, boolean popping) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (options != null) {
            if (popping) {
                transaction.setCustomAnimations(options.popEnterAnimation, options.popExitAnimation);
            } else {
                transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation,
                        options.popEnterAnimation, options.popExitAnimation);
            }
        }
        return transaction;
    }

    private void add(FragmentTransaction transaction, Fragment fragment) {
        String tag = fragment.getClass().getName() + (++tagCount);
        transaction.add(containerId, fragment, tag);
        stacks.get(currentIndex).add(tag);
    }

    private void detachCurrent(FragmentTransaction transaction) {
        Fragment current = getCurrentFrag();
        if (current != null) {
            transaction.detach(current);
        }
    }

    // Attaches the top of the current stack, or creates the tab's root when the stack is empty.
    private void showTop(FragmentTransaction transaction) {
        Fragment top = getCurrentFrag();
        if (top == null) {
            stacks.get(currentIndex).clear();
            add(transaction, rootFragmentListener.getRootFragment(currentIndex));
        } else if (top.isDetached()) {
            transaction.attach(top);
        }
    }

    private void commit(FragmentTransaction transaction) {
        // This is always a plain commit, whereas FragNav commits allowing state loss when the
        // transaction options ask for it.
        transaction.commit();
        if (!executing) {
            executing = true;
            try {
                fragmentManager.executePendingTransactions();
            } finally {
                executing = false;
            }
        }
    }
}
