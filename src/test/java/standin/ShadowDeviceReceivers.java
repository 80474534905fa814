/*
 * Wraps each receiver registered on a ContextImpl in one forwarding receiver, which calls it with
 * that context's outer context. Per receiver, it keeps the filters already passed to Robolectric
 * so that an equal filter is skipped. Unregistering drops both map entries and unregisters the
 * wrapper, not the original, with Robolectric.
 */
package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered receivers as a device (API 35) keeps them, where Robolectric differs: onReceive gets
 * the context the receiver was registered with (for an activity, the activity; Robolectric hands
 * over the sender's ContextImpl), and registering a receiver again with an equal filter changes
 * nothing (the activity manager keeps one filter; Robolectric would deliver once per call). With
 * the system property robolectric.createActivityContexts each activity has a ContextImpl of its
 * own, whose outer context is the activity.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowDeviceReceivers extends ShadowContextImpl {
    /**
     * The ContextImpl this shadow belongs to, injected by Robolectric; its outer context is read
     * at each registration.
     */
    @RealObject
    private Context realContextImpl;
    /**
     * Original receiver to its single wrapper, so every filter of one receiver delivers through
     * the same object, which one unregisterReceiver call removes; both maps belong to this one
     * ContextImpl.
     */
    private final Map<BroadcastReceiver, BroadcastReceiver> deliveries = new HashMap<BroadcastReceiver, BroadcastReceiver>();
    /**
     * Filters already registered for each receiver; the equality check only looks at this
     * receiver's list.
     */
    private final Map<BroadcastReceiver, List<IntentFilter>> filters = new HashMap<BroadcastReceiver, List<IntentFilter>>();

    @Implementation
    protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Captured at registration, so later deliveries go to the context the receiver was
        // registered with, not the sender's.
        final Context outer = ReflectionHelpers.callInstanceMethod(realContextImpl, "getOuterContext");
        if (!deliveries.containsKey(receiver)) {
            deliveries.put(receiver, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(outer, intent);
                }
            });
            filters.put(receiver, new ArrayList<IntentFilter>());
        }
        // An equal filter returns null before super is called, so a broadcast still reaches the
        // receiver once.
        for (IntentFilter known : filters.get(receiver)) {
            if (IntentFilter.filterEquals(known, filter)) {
                return null;
            }
        }
        filters.get(receiver).add(filter);
        // Super gets the wrapper, so Robolectric's deliveries pass through the outer-context swap.
        return super.registerReceiver(deliveries.get(receiver), filter, flags);
    }

    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver delivery = deliveries.remove(receiver);
        filters.remove(receiver);
        // A receiver that was never registered here has no wrapper and goes to super as given;
        // dropping its filters lets a later registration start afresh.
        super.unregisterReceiver(delivery == null ? receiver : delivery);
    }
}
