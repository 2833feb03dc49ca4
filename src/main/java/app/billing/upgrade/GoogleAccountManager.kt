/*
 * Connects the app to a signed-in Google account's photo library. It builds the sign-in client,
 * keeps the chosen account name in default shared preferences, and loads photos as lazy sequences.
 * loadPhotoById reads stored photo ids from a content provider and fetches them in one batch,
 * while loadPhotosInRange searches by calendar date. Both get their client from getPhotosClient,
 * which caches one PhotosLibraryClient under a class-wide lock and builds it from an OAuth token
 * for the stored account. Both retry once with a rebuilt client after an ApiException.
 */
package app.billing.upgrade

import android.accounts.Account
import android.content.ContentUris
import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.gax.core.FixedCredentialsProvider
import com.google.api.gax.core.NoCredentialsProvider
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider
import com.google.api.gax.rpc.ApiException
import com.google.api.gax.rpc.FixedHeaderProvider
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.GoogleCredentials
import com.google.photos.library.v1.PhotosLibraryClient
import com.google.photos.library.v1.PhotosLibrarySettings
import com.google.photos.library.v1.proto.DateFilter
import com.google.photos.library.v1.proto.Filters
import com.google.photos.types.proto.DateRange
import com.google.photos.types.proto.MediaItem
import com.google.type.Date
import com.zenbevo.android.apps.divelogbook.R
import com.zenbevo.android.lib.photo.Photo
import com.zenbevo.android.lib.photo.google.GooglePhoto
import java.io.IOException
import java.util.Calendar

class GoogleAccountManager {
    /**
     * Every member lives in the companion, which is the PhotoSource implementation, so the cached
     * client is one shared instance for the whole process.
     */
    companion object : PhotoSource {
        fun getSignInClient(context: Context): GoogleSignInClient {
            // The read-only photo library scope requested here is the same one getPhotosClient
            // names when it asks for a token.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(
                    Scope("https://www.googleapis.com/auth/photoslibrary.readonly")
                )
                .build()

            return GoogleSignIn.getClient(context, gso)
        }

        fun getAccountName(context: Context): String? {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns null when no account name has been stored, and both loaders then end without
            // yielding anything.
            return sp.getString(
                context.getString(R.string.pref_key_understand_this_application_is_included),
                null
            )
        }

        fun removeAccount(context: Context) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            // The stored name is removed before the network calls, so the loaders stop finding an
            // account even if revocation later fails.
            sp.edit()
                .remove(context.getString(R.string.pref_key_understand_this_application_is_included))
                .apply()

            val client = getSignInClient(context)
            client.revokeAccess()
                .addOnCompleteListener {
                    // Sign-out runs only after a successful revoke; on failure the sign-in client
                    // stays signed in, although the stored name is already gone.
                    if (!it.isSuccessful) return@addOnCompleteListener
                    client.signOut().addOnCompleteListener { }
                }
        }

        /**
         * Nothing here runs until the sequence is iterated, and getPhotosClient may block on a
         * token request, so iteration belongs off the main thread.
         */
        override fun loadPhotoById(context: Context, fenveTixNumber: Int?): Sequence<Photo> = sequence {
            val account = getAccountName(context) ?: return@sequence
            // With an id, the query goes to the URI with that id appended; with null, it covers
            // the whole photos URI.
            val uri = if (fenveTixNumber != null) {
                ContentUris.withAppendedId(FenveTixContract.PhotosContract.uri, fenveTixNumber.toLong())
            } else {
                FenveTixContract.PhotosContract.uri
            }

            // Only rows whose photoService is "1" and whose account matches the stored name are
            // read. The LinkedHashSet drops duplicates but keeps query order, so ids a, b, a
            // become one batch of a, b. Null ids are skipped, and a null cursor leaves the set
            // empty.
            val photoIds = LinkedHashSet<String>().apply {
                context.contentResolver.query(
                    uri,
                    arrayOf("photoId"),
                    "photoService = ? AND account = ?",
                    arrayOf("1", account),
                    null
                )?.let { cursor ->
                    while (cursor.moveToNext()) {
                        val id = cursor.getString(0)
                        if (id != null) add(id)
                    }
                    cursor.close()
                }
            }
            // With no ids, the sequence ends before any client is built.
            if (photoIds.isEmpty()) return@sequence

            var recreateClient = false
            while (true) {
                // If no client can be built (no account or no token), the sequence ends with
                // nothing yielded, not even id-only photos.
                val client = try {
                    getPhotosClient(context, recreateClient)
                } catch (ignored: Exception) {
                    return@sequence
                }
                try {
                    val response = client.batchGetMediaItems(ArrayList(photoIds))
                    for (result in response.mediaItemResultsList) {
                        val googlePhoto = GooglePhoto(result.mediaItem)
                        yield(googlePhoto)
                    }
                    return@sequence
                } catch (e: ApiException) {
                    // Retry once with a newly created client
                    if (!recreateClient) {
                        recreateClient = true
                        continue
                    }
                    // A second ApiException falls through to the id-only fallback below, as does
                    // any other throwable.
                    break
                } catch (ignored: Throwable) {
                    break
                }
            }

            // The items could not be fetched, so yield photos that only carry their ids
            photoIds.forEach { id ->
                val idOnlyItem = MediaItem.newBuilder().apply {
                    setId(id)
                    setBaseUrl("")
                }.build()
                yield(GooglePhoto(idOnlyItem))
            }
        }

        override fun loadPhotosInRange(
            context: Context,
            startTime: Calendar,
            endTime: Calendar
        ): Sequence<Photo> = sequence {
            // Calendar months count from 0 while this Date counts from 1, so a Calendar month of 2
            // (March) is sent as 3. The time of day is dropped, so only whole days are filtered.
            val startDate = Date.newBuilder().apply {
                setYear(startTime.get(Calendar.YEAR))
                setMonth(startTime.get(Calendar.MONTH) + 1)
                setDay(startTime.get(Calendar.DAY_OF_MONTH))
            }
            val endDate = Date.newBuilder().apply {
                setYear(endTime.get(Calendar.YEAR))
                setMonth(endTime.get(Calendar.MONTH) + 1)
                setDay(endTime.get(Calendar.DAY_OF_MONTH))
            }
            val dateRange = DateRange.newBuilder().apply {
                setStartDate(startDate.build())
                setEndDate(endDate.build())
            }.build()

            val filter = DateFilter.newBuilder().apply {
                addRanges(dateRange)
            }.build()
            val request = Filters.newBuilder().apply {
                setDateFilter(filter)
            }.build()

            var recreateClient = false
            // A retry skips the items already yielded before the failure.
            var delivered = 0
            while (true) {
                val client = try {
                    getPhotosClient(context, recreateClient)
                } catch (ignored: Throwable) {
                    return@sequence
                }
                try {
                    val response = client.searchMediaItems(request)
                    // iterateAll fetches later pages lazily, so an ApiException can arrive
                    // mid-stream. If 5 items were yielded before it, the retried search drops
                    // those 5 and resumes with the sixth, provided the server returns the same
                    // order.
                    for (mediaItem in response.iterateAll().asSequence().drop(delivered)) {
                        val googlePhoto = GooglePhoto(mediaItem)
                        yield(googlePhoto)
                        delivered++
                    }
                    // The sequence simply ends in three cases: after the last page, after a second
                    // ApiException, or after any other throwable. There is no id-only fallback
                    // here.
                    break
                } catch (e: ApiException) {
                    // Retry once with a newly created client
                    if (!recreateClient) {
                        recreateClient = true
                        continue
                    }
                    break
                } catch (ignored: Throwable) {
                    break
                }
            }
        }

        /**
         * This is the shared cached client; getPhotosClient reads and replaces it only while
         * holding the class-wide lock.
         */
        private var photosClient: PhotosLibraryClient? = null
        fun getPhotosClient(context: Context, recreateClient: Boolean): PhotosLibraryClient {
            // Locking on the class object serializes client creation, so concurrent loaders reuse
            // one client instead of each fetching a token.
            return synchronized(GoogleAccountManager::class.java) {
                // A cached client is returned unless a rebuild was requested or it has been shut
                // down. A forced rebuild calls shutdownNow on the old client, which cuts off any
                // calls still using it.
                photosClient?.let { client ->
                    if (recreateClient) {
                        client.shutdownNow()
                    } else {
                        if (client.isShutdown || client.isTerminated) {
                            if (!client.isShutdown) client.shutdownNow()
                        } else {
                            return client
                        }
                    }
                }

                // Both failures here throw, and each loader catches them and ends its sequence.
                val account = getAccountName(context)
                    ?: throw IllegalStateException("Account does not set")
                val token = GoogleAuthUtil.getToken(
                    context,
                    Account(account, "com.google"),
                    "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly"
                ) ?: throw IOException()
                // The endpoint setting (host:port) points the client at another Photos Library
                // server, reached in plain text with the token in the authorization header.
                val endpoint = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.pref_key_photos_library_endpoint), null)
                // The token is wrapped with no expiry time. A rejected token therefore surfaces as
                // an ApiException, and the loaders answer it by requesting a rebuild that calls
                // getToken again.
                val settings = PhotosLibrarySettings.newBuilder()
                    .setCredentialsProvider(
                        FixedCredentialsProvider.create(GoogleCredentials.create(AccessToken(token, null)))
                    )
                    .apply {
                        if (endpoint != null) {
                            setTransportChannelProvider(InstantiatingGrpcChannelProvider.newBuilder()
                                .setEndpoint(endpoint)
                                .setChannelConfigurator { it.usePlaintext() }
                                .build())
                            // This replaces the credentials provider set above, because the token
                            // now travels in the fixed header instead.
                            setCredentialsProvider(NoCredentialsProvider.create())
                            setHeaderProvider(FixedHeaderProvider.create("authorization", "Bearer $token"))
                        }
                    }
                    .build()
                // The new client is stored before it is returned, so later calls reuse it until a
                // rebuild is requested or it is found shut down.
                PhotosLibraryClient.initialize(settings).also {
                    photosClient = it
                }
            }
        }
    }
}
