package com.e_i.presse.storage.preferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.Preferences;

import java.lang.reflect.Type;

/**
 * One value kept in the app's Preferences under its key: read on the disk thread or at once, written at once.
 */
public abstract class StorageBase<T> {

    private final Preferences preferences;
    private final AppExecutors appExecutors;
    private final String key;
    private final Type type;

    protected StorageBase(Preferences preferences, AppExecutors appExecutors, String key, Type type) {
        this.preferences = preferences;
        this.appExecutors = appExecutors;
        this.key = key;
        this.type = type;
    }

    /** The stored value, posted from the disk thread (null when none). */
    public LiveData<T> loadFromStorage() {
        MutableLiveData<T> liveData = new MutableLiveData<>();
        appExecutors.diskIO.execute(() -> liveData.postValue(loadFromStorageSynchronized()));
        return liveData;
    }

    public T loadFromStorageSynchronized() {
        return preferences.load(key, type);
    }

    /** Stores the value; null removes it. */
    public void saveToStorage(T value) {
        preferences.save(key, value);
    }
}
