package com.galtenor.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Module providing application context for Hilt injection.
 * Context is a framework type, so we provide it via @Provides annotation.
 */
@Module
@InstallIn(SingletonComponent::class)
object ContextModule {
    
    /**
     * Binds the application context as plain Context, so consumers need no qualifier and get one
     * instance for the app's lifetime.
     */
    @Provides
    @Singleton
    fun provideApplicationContext(
        @ApplicationContext context: Context
    ): Context = context
}
