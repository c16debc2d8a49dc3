// Stand-in for the Firebase Auth SDK (in-memory accounts), not the real service.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** An account of the in-memory [FirebaseAuth]; one instance per account, so profile changes persist. */
class FirebaseUser internal constructor(val uid: String, val email: String?) {
    @Volatile
    var displayName: String? = null
        private set

    /**
     * The name is applied at once and a completed Task comes back; Firebase sends the change to
     * the server first.
     */
    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        if (request.displayNameSet) displayName = request.displayName
        return Tasks.forResult(null)
    }
}

/** Profile fields to change; a field not set in the [Builder] stays as it is. */
class UserProfileChangeRequest private constructor(
    val displayName: String?,
    internal val displayNameSet: Boolean
) {
    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false

        fun setDisplayName(displayName: String?): Builder = apply {
            this.displayName = displayName
            displayNameSet = true
        }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName, displayNameSet)
    }
}
