// Stand-in for the Firebase Auth SDK (in-memory accounts), not the real service.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/** An auth failure with the SDK's error code, e.g. "ERROR_WRONG_PASSWORD". */
open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** Malformed email or wrong password. */
open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** Password shorter than 6 characters. */
class FirebaseAuthWeakPasswordException(errorCode: String, message: String, val reason: String?) :
    FirebaseAuthInvalidCredentialsException(errorCode, message)

/** No account for the email. */
class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** The email already has an account. */
class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
