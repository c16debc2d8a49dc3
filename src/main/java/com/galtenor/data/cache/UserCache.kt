/*
 * Caches one User per id in memory; every access takes the instance lock, and invalidate removes
 * the entry so the next read misses.
 */
package com.galtenor.data.cache

import com.galtenor.data.models.User
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory cache of user documents as parsed (and decrypted), keyed by user id.
 */
@Singleton
class UserCache @Inject constructor() {
    private val usersById = mutableMapOf<String, User>()

    @Synchronized
    fun getUser(userId: String): User? = usersById[userId]

    @Synchronized
    fun putUser(userId: String, user: User) {
        usersById[userId] = user
    }

    @Synchronized
    fun invalidate(userId: String) {
        usersById.remove(userId)
    }
}
