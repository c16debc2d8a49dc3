// Stand-in for the Firebase SDK (in-memory / local folder), not the real service.
package com.google.firebase

/** Base class of the errors the Firebase services report. */
open class FirebaseException(message: String, cause: Throwable? = null) : Exception(message, cause)
