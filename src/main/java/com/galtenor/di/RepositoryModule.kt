/*
 * Registers singleton bindings in the Hilt application component for ActivityRepository,
 * UserRepository and AuthRepository, each built straight from its constructor. Only UserRepository
 * takes a dependency, so one shared instance of each lives for the app's lifetime.
 */
package com.galtenor.di

import android.content.Context
import com.galtenor.data.repository.ActivityRepository
import com.galtenor.data.repository.AuthRepository
import com.galtenor.data.repository.UserRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Module providing repository dependencies for Hilt injection.
 */
@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {
    
    @Provides
    @Singleton
    fun provideActivityRepository(): ActivityRepository {
        return ActivityRepository()
    }
    
    @Provides
    @Singleton
    fun provideUserRepository(
        @ApplicationContext context: Context
    ): UserRepository {
        // The application context fits a singleton because it is not tied to any screen's
        // lifecycle.
        return UserRepository(context)
    }
    
    @Provides
    @Singleton
    fun provideAuthRepository(): AuthRepository {
        return AuthRepository()
    }
}
