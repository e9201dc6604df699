// Stand-in for the MIUI install-referrer library's listener interface, which no registry serves.
// The AppsFlyer SDK loads a class that implements it when it starts; nothing here calls its members.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
