/*
 * Returned from a Compose DisposableEffect so the stored observer is removed from the owner's
 * lifecycle when that effect is disposed.
 */
package com.galtenor.ui.main.dashboard

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Helper class for lifecycle observer cleanup
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Detaches only this one observer, leaving others on the lifecycle.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
