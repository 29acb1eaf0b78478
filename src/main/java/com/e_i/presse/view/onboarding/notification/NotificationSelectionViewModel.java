package com.e_i.presse.view.onboarding.notification;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.repository.BatchChannelsRepository;
import com.e_i.presse.repository.NotificationModelRepository;
import com.e_i.presse.view.notification.NotificationModelSelected;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the notification models and splits them into the primary model (the main switch) and the
 * custom channels, each selected when the user is already subscribed to it. The Batch channels
 * come from BatchHelper, selected when stored in the Batch channels repository.
 */
public class NotificationSelectionViewModel extends ViewModel {

    private final MediatorLiveData<ResourceBase<List<NotificationModel>>> initialLoadState = new MediatorLiveData<>();
    private final MutableLiveData<List<NotificationModelSelected>> notificationModelList = new MutableLiveData<>();
    private final MutableLiveData<NotificationModelSelected> primaryNotificationSubscribed = new MutableLiveData<>();
    private final MutableLiveData<List<NotificationModelSelected>> batchChannelList = new MutableLiveData<>();

    private NotificationSelectionViewModel(@NonNull final NotificationModelRepository notificationModelRepository, @NonNull BatchChannelsRepository batchChannelsRepository) {
        final LiveData<ResourceBase<List<NotificationModel>>> sourceLiveData = notificationModelRepository.getNotificationModels();
        // The models are split once, on the first final state; a failure reaches the fragment
        // through initialLoadState.
        initialLoadState.addSource(sourceLiveData, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.isFinal()) {
                initialLoadState.removeSource(sourceLiveData);
                if (resource.isSuccess() && resource.getData() != null) {
                    splitModels(resource.getData(), notificationModelRepository.getSubscribedNotificationModelsValue());
                }
            }
            initialLoadState.setValue(resource);
        });

        Map<String, String> channelsInformation = BatchHelper.INSTANCE.getBatchChannelsInformation();
        if (!channelsInformation.isEmpty()) {
            List<String> subscribedChannels = batchChannelsRepository.getChannels();
            List<NotificationModelSelected> batchChannels = new ArrayList<>();
            for (Map.Entry<String, String> channel : channelsInformation.entrySet()) {
                boolean selected = subscribedChannels != null && subscribedChannels.contains(channel.getKey());
                // The channel's description is the title its switch shows.
                batchChannels.add(new NotificationModelSelected(new NotificationModel(channel.getKey(), false, channel.getValue()), selected));
            }
            batchChannelList.setValue(batchChannels);
        }
    }

    private void splitModels(List<NotificationModel> models, List<NotificationModel> subscribedModels) {
        NotificationModelSelected primaryModel = null;
        List<NotificationModelSelected> customModels = new ArrayList<>();
        for (NotificationModel model : models) {
            boolean selected = subscribedModels != null && subscribedModels.contains(model);
            NotificationModelSelected modelSelected = new NotificationModelSelected(model, selected);
            // The first primary model drives the main switch; any later one is offered as a channel.
            if (model.isPrimary() && primaryModel == null) {
                primaryModel = modelSelected;
            } else {
                customModels.add(modelSelected);
            }
        }
        // Without a primary model there is no main switch to show: the fragment reads the null
        // list as a failed load.
        notificationModelList.setValue(primaryModel != null ? customModels : null);
        if (primaryModel != null) {
            primaryNotificationSubscribed.setValue(primaryModel);
        }
    }

    public LiveData<ResourceBase<List<NotificationModel>>> getInitialLoadState() {
        return initialLoadState;
    }

    public LiveData<List<NotificationModelSelected>> getNotificationModelList() {
        return notificationModelList;
    }

    public LiveData<NotificationModelSelected> getPrimaryNotificationSubscribed() {
        return primaryNotificationSubscribed;
    }

    public LiveData<List<NotificationModelSelected>> getBatchChannelList() {
        return batchChannelList;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final NotificationModelRepository notificationModelRepository;
        private final BatchChannelsRepository batchChannelsRepository;

        public Factory(@NonNull BaseApplication application) {
            notificationModelRepository = application.getNotificationModelRepository();
            batchChannelsRepository = application.getBatchChannelsRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Unchecked cast: this factory only ever builds NotificationSelectionViewModel.
            return (T) new NotificationSelectionViewModel(notificationModelRepository, batchChannelsRepository);
        }
    }
}
