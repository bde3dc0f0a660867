/* Stand-in for the Facebook SDK's ProfileTracker (a sign-in service, not rebuilt): told by Profile.setCurrentProfile
   while started. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    static final List<ProfileTracker> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        started.add(this);
    }

    public void stopTracking() {
        started.remove(this);
    }
}
