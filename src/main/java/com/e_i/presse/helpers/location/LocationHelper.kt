/*
 * Gets the device position in a fixed order of steps. requestLastKnownPosition first checks the
 * coarse location permission. Without it, it either posts PERMISSION_RATIONALE or asks for the
 * permission. The activity's permission result must be passed to onRequestPermissionsResult, which
 * starts over once the permission is granted. With the permission, it posts LOCATION_DEACTIVATED
 * and stops, or posts RUNNING and then a position. Both LiveData values are set directly, so these
 * calls belong on the main thread.
 */
package com.e_i.presse.helpers.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.core.view.Event

/**
 * The device's position for choosing a front page: asks the permission when needed (explaining why once the user
 * has refused it), tells when location is off, and posts the last known position, or else the next one.
 */
class LocationHelper(private val application: Application) {

    enum class State {
        PERMISSION_RATIONALE, LOCATION_DEACTIVATED, RUNNING
    }

    companion object {
        private const val PERMISSION_REQUEST_CODE = 4242
        private const val PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION
    }

    private val locationManager = application.getSystemService(LocationManager::class.java)
    private val location = MutableLiveData<Location>()
    private val state = MutableLiveData<Event<State>>()

    val locationLiveData: LiveData<Location> get() = location
    val stateLiveData: LiveData<Event<State>> get() = state

    @SuppressLint("MissingPermission")
    fun requestLastKnownPosition(activity: Activity?) {
        if (ContextCompat.checkSelfPermission(application, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            // The rationale needs an activity and the system's consent to show it. In every other
            // case the permission is requested, which does nothing when the activity is null.
            if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)) state.value = Event(State.PERMISSION_RATIONALE)
            else requestPermissions(activity)
            return
        }
        // Providers are tried in the order network, GPS, passive, and the first enabled one wins.
        // Network is always accepted. The other two are accepted from Android 12 (S) on, or
        // earlier only with the fine location permission.
        val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .firstOrNull { locationManager?.isProviderEnabled(it) == true && (it == LocationManager.NETWORK_PROVIDER || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) }
        // Any of these three cases counts as deactivated: no location manager, location switched
        // off, or no usable provider.
        if (locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager) || provider == null) {
            state.value = Event(State.LOCATION_DEACTIVATED)
            return
        }
        state.value = Event(State.RUNNING)
        // The last known fix can be null. A single current fix is then asked for on the main
        // executor, and a null answer posts nothing.
        val lastKnown = locationManager.getLastKnownLocation(provider)
        if (lastKnown != null) location.value = lastKnown
        else LocationManagerCompat.getCurrentLocation(locationManager, provider, null, ContextCompat.getMainExecutor(application)) { current ->
            if (current != null) location.value = current
        }
    }

    fun requestPermissions(activity: Activity?) {
        if (activity != null) ActivityCompat.requestPermissions(activity, arrayOf(PERMISSION), PERMISSION_REQUEST_CODE)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        // Only this helper's request code with a granted first result retries. A refusal or an
        // empty result posts no state.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLastKnownPosition(activity)
        }
    }

    fun launchIntentForLocationSettings(activity: Activity?) {
        activity?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
