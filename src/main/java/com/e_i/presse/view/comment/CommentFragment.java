/*
 * Shows the comments of the content in the public content field, and a form to post one.
 * onCreateView finds the views. onActivityCreated creates the view model from content, so content
 * must be set before then, and observes four streams on the view lifecycle. The paged comments go
 * to the adapter, and the first-load state drives the loading and empty views. Each publication of
 * the content recomputes the form, and the send result clears the form or reports the failure. A
 * send click passes the trimmed fields to the view model; a success makes it refresh.
 */
package com.e_i.presse.view.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.List;

/**
 * The comments of a content, paged, and the form to post one: a logged-in reader gives a title and
 * a text; any other reader is offered to log in.
 */
public class CommentFragment extends FragmentBase<CommentFragment.Listener> implements View.OnClickListener {

    public interface Listener extends FragmentBaseListener {
        void userHasClickedOnConnexion();
    }

    public ContentBase content;

    private CommentFragmentViewModel viewModel;
    /**
     * Created with the fragment, not the view, so the same adapter is set on each new recycler
     * view.
     */
    private final CommentPagedAdapter adapter = new CommentPagedAdapter();
    private View loadingView;
    private TextView emptyView;
    private View formView;
    private View connectionButton;
    private EditText titleEditText;
    private EditText textEditText;
    private View sendButton;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_comment_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            RecyclerView recyclerView = view.findViewById(R.id.comment_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setAdapter(adapter);
            loadingView = view.findViewById(R.id.comment_loading_view);
            emptyView = view.findViewById(R.id.comment_empty_view);
            formView = view.findViewById(R.id.comment_form);
            connectionButton = view.findViewById(R.id.comment_connection_button);
            titleEditText = view.findViewById(R.id.comment_title_edittext);
            textEditText = view.findViewById(R.id.comment_text_edittext);
            sendButton = view.findViewById(R.id.comment_send_button);
            view.findViewById(R.id.comment_back_button).setOnClickListener(this);
            connectionButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider keeps one view model per fragment, so the content given here is used
        // only when the model is first created.
        viewModel = new ViewModelProvider(this, new CommentFragmentViewModel.Factory(BaseApplication.getApplication(), content)).get(CommentFragmentViewModel.class);

        viewModel.getComments().observe(getViewLifecycleOwner(), adapter::submitList);

        viewModel.getInitialLoadStateLiveData().observe(getViewLifecycleOwner(), event -> {
            // peekContent reads the state without marking it handled.
            ResourceBase state = event != null ? event.peekContent() : null;
            if (state != null) {
                loadingView.setVisibility(state.isFinal() ? View.GONE : View.VISIBLE);
                // an empty first page comes back as a success
                boolean noComment = state.isNoData() || state.getData() instanceof List && ((List<?>) state.getData()).isEmpty();
                // Example: a success carrying an empty list counts as no comment, just like
                // isNoData.
                if (noComment) {
                    emptyView.setText(R.string.comment_label_no_comment);
                } else if (state.isError() || state.isNetworkError()) {
                    // The error text is set only when the result is not empty; a no-comment result
                    // keeps its own text.
                    emptyView.setText(R.string.common_error_data);
                }
                // The text view shows for no comment and for either kind of error; it is hidden
                // for a success with comments and while loading.
                emptyView.setVisibility(noComment || state.isError() || state.isNetworkError() ? View.VISIBLE : View.GONE);
            }
        });

        // The content is published again whenever the user changes: the form follows.
        viewModel.getContent().observe(getViewLifecycleOwner(), resource -> updateForm());

        viewModel.getCommentSentState().observe(getViewLifecycleOwner(), event -> {
            // getContentIfNotHandled gives each result once, so a recreated view does not clear
            // the form or toast again for an old send.
            ResourceBase<String> state = event != null ? event.getContentIfNotHandled() : null;
            if (state != null) {
                // The send button stays disabled until the send reaches a final state, and
                // loadingView, shared with the first load, shows meanwhile.
                sendButton.setEnabled(state.isFinal());
                loadingView.setVisibility(state.isFinal() ? View.GONE : View.VISIBLE);
                if (state.isSuccess()) {
                    titleEditText.setText(null);
                    textEditText.setText(null);
                    ViewUtils.INSTANCE.hideKeyboard(getContext(), textEditText);
                    Toast.makeText(getContext(), R.string.comment_label_sent, Toast.LENGTH_SHORT).show();
                    // Loads the comments again so the new one can appear.
                    viewModel.refresh();
                } else if (state.isFinal()) {
                    Toast.makeText(getContext(), R.string.common_error_unknow, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is only set in onActivityCreated; this check covers a resume before it.
        if (viewModel != null) {
            viewModel.tagCommentScreen();
        }
    }

    private void updateForm() {
        // Commenting needs the feature switch on, a content, and that content allowing comments;
        // if any is missing, neither the form nor the login button shows.
        boolean canComment = ApplicationData.isCommentFeatureActivated() && content != null && content.getAreCommentsAllowed();
        boolean isConnected = viewModel.getUser() != null;
        formView.setVisibility(canComment && isConnected ? View.VISIBLE : View.GONE);
        // When commenting is possible, either the form or the login button shows, depending on
        // whether the view model has a user.
        connectionButton.setVisibility(canComment && !isConnected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_back_button) {
            if (listener != null) {
                listener.userHasClickedOnBackButton();
            }
        } else if (id == R.id.comment_connection_button) {
            AnalyticsHelper.INSTANCE.tagClickOnConnectionInComments();
            if (listener != null) {
                listener.userHasClickedOnConnexion();
            }
        } else if (id == R.id.comment_send_button) {
            // Trimmed, so a field of only spaces counts as empty and gets the error mark.
            String title = titleEditText.getText().toString().trim();
            String text = textEditText.getText().toString().trim();
            if (StringUtils.isEmpty(title)) {
                titleEditText.setError(getString(R.string.comment_error_empty_field));
            }
            if (StringUtils.isEmpty(text)) {
                textEditText.setError(getString(R.string.comment_error_empty_field));
            }
            viewModel.tagClickOnCommentButton();
            viewModel.sendComment(title, text);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the views are released here; the adapter and the view model stay with the fragment.
        loadingView = null;
        emptyView = null;
        formView = null;
        connectionButton = null;
        titleEditText = null;
        textEditText = null;
        sendButton = null;
        super.onDestroyView();
    }
}
