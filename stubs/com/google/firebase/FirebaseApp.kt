// Stand-in for the Firebase SDK (in-memory / local folder), not the real service.
package com.google.firebase

/** The default (and only) app; it belongs to no Firebase project. */
class FirebaseApp private constructor(val options: FirebaseOptions) {
    companion object {
        private val default = FirebaseApp(FirebaseOptions(storageBucket = "firebase-storage-standin"))

        /**
         * getInstance never throws here, unlike Firebase when no default app exists.
         */
        @JvmStatic
        fun getInstance(): FirebaseApp = default
    }
}

/** Settings of a [FirebaseApp]; the bucket names the local folder the storage stand-in uses. */
class FirebaseOptions internal constructor(val storageBucket: String?)
