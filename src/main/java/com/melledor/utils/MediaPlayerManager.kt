package com.melledor.utils

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.net.Uri
import java.io.File
import kotlin.math.max

/**
 * Plays one list of sources of a single kind (URLs, files or asset descriptors) in order, one
 * track after another, and reports each state change with the current track index to a single
 * listener.
 */
class MediaPlayerManager : MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener {
    private var mPlayStatusListener: (State, Int) -> Unit = { _, _ -> }

    private var mMediaPlayer: MediaPlayer? = MediaPlayer()
    private var mAudioUrls: MutableList<String>? = null
    private var mAudioUris: MutableList<Uri>? = null
    private var mAudioAssetFiles: MutableList<AssetFileDescriptor>? = null

    private var mState = State.IDLE
    private var mDuration = 0
    private var mPausePosition = 0
    /**
     * -1 means no track is selected. The set methods and startPlay set it to 0, and it goes back
     * to -1 after the last track completes.
     */
    private var mCurrentPlayAudioPosition = -1

    val playingAudioNum: Int
        get() {
            // The set methods clear the other two lists, so at most one of them holds items and
            // the max is that list's size. For example, 3 URLs with the other lists null gives 3.
            val nums = arrayOf(mAudioAssetFiles?.size ?: 0, mAudioUris?.size ?: 0, mAudioUrls?.size ?: 0)
            return max(nums[0], max(nums[1], nums[2]))
        }

    init {
        mPlayStatusListener(State.IDLE, mCurrentPlayAudioPosition)
        mMediaPlayer?.setOnCompletionListener(this)
        mMediaPlayer?.setOnPreparedListener(this)
        mMediaPlayer?.setOnErrorListener(this)
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // A completion that arrives while paused does not move to the next track.
        if (null == mp || mState == State.PAUSE) return
        // The list is chosen in the same order startPlay uses: URLs first, then asset files, then
        // URIs.
        if (null != mAudioUrls && mAudioUrls!!.size > 0) { //有网络资源的情况
            if (mCurrentPlayAudioPosition < mAudioUrls!!.size - 1) {
                if (mState == State.PAUSE && mState == State.STOP) return
                // The index is advanced before loading, so the PREPARING report and the later
                // onPrepared reports carry the new track's index.
                val url = mAudioUrls!![++mCurrentPlayAudioPosition]
                if (null == url) {
                    mPlayStatusListener(mState, --mCurrentPlayAudioPosition)
                } else {
                    mp.reset()
                    mp.setDataSource(url)
                    mp.prepareAsync()
                    mPlayStatusListener(State.PREPARING.apply { mState = this }, mCurrentPlayAudioPosition)
                }
            } else {
                // The listener sees COMPLETE with the last index before it is cleared. For
                // example, with 3 URLs it reports index 2 and then stores -1.
                mState = State.COMPLETE
                mPlayStatusListener(State.COMPLETE, mCurrentPlayAudioPosition)
                mCurrentPlayAudioPosition = -1
            }
        } else if (null != mAudioAssetFiles && mAudioAssetFiles!!.size > 0) { //预装资源的情况
            if (mCurrentPlayAudioPosition < mAudioAssetFiles!!.size - 1) {
                if (mState == State.PAUSE && mState == State.STOP) return
                val file = mAudioAssetFiles!![++mCurrentPlayAudioPosition]
                if (null == file) {
                    mPlayStatusListener(mState, --mCurrentPlayAudioPosition)
                } else {
                    mp.reset()
                    mp.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                    mp.prepareAsync()
                    mPlayStatusListener(State.PREPARING.apply { mState = this }, mCurrentPlayAudioPosition)
                }
            } else {
                mState = State.COMPLETE
                mPlayStatusListener(State.COMPLETE, mCurrentPlayAudioPosition)
                mCurrentPlayAudioPosition = -1
            }
        } else if (null != mAudioUris && mAudioUris!!.size > 0) { //系统设备资源的情况
            if (mCurrentPlayAudioPosition < mAudioUris!!.size - 1) {
                if (mState == State.PAUSE && mState == State.STOP) return
                val file = mAudioUris!![++mCurrentPlayAudioPosition]
                if (null == file) {
                    mPlayStatusListener(mState, --mCurrentPlayAudioPosition)
                } else {
                    mp.reset()
                    // As in setFiles, a missing or unreadable file is reported as ERROR.
                    mPlayStatusListener(try {
                        mp.setDataSource(Utils.getApplication(), file)
                        mp.prepareAsync()
                        State.PREPARING
                    } catch (e: Exception) {
                        State.ERROR
                    }.apply { mState = this }, mCurrentPlayAudioPosition)
                }
            } else {
                mState = State.COMPLETE
                mPlayStatusListener(State.COMPLETE, mCurrentPlayAudioPosition)
                mCurrentPlayAudioPosition = -1
            }
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        mp?.let {
            // A track paused while preparing stays paused until startPlay resumes it. Otherwise
            // PREPARED and PLAYING are reported back to back with the same index. The duration is
            // taken here for the track that was just prepared.
            if (mState == State.PAUSE) {
                mDuration = it.duration
                return
            }
            mPlayStatusListener(State.PREPARED.apply { mState = this }, mCurrentPlayAudioPosition)
            mDuration = it.duration
            it.start()
            mPlayStatusListener(State.PLAYING.apply { mState = this }, mCurrentPlayAudioPosition)
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        mPlayStatusListener(State.ERROR.apply { mState = this }, mCurrentPlayAudioPosition)
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and advance the list.
        return true
    }

    /**
     * to set the list of url.
     * it will be reset
     *
     * @param urls audios list
     */
    fun setUrls(vararg urls: String) {
        return setUrls(urls.toMutableList())
    }

    fun setUrls(urls: MutableList<String>?) {
        // An empty list throws. Any list of another kind is dropped, and the first item is loaded
        // but not prepared. Preparing waits for startPlay.
        if (null == urls || urls.size == 0) throw NullPointerException("The audios cannot be empty or of size 0") //if audios are empty, throw exception
        mAudioAssetFiles = null
        mAudioUris = null
        mAudioUrls = urls
        mCurrentPlayAudioPosition = 0
        mMediaPlayer?.reset()
        mMediaPlayer?.setDataSource(mAudioUrls!![mCurrentPlayAudioPosition])
        mPlayStatusListener(State.INITIALIZE.apply { mState = this }, mCurrentPlayAudioPosition)
    }

    /**
     * add url to the list at last index.
     * if currently is not playing, it will be reset
     * but if you currently playing audios, it will be appended to the last index
     *
     * @param url audio url
     */
    fun addUrl(url: String) {
        return addUrls(mutableListOf(url))
    }

    /**
     * add urls to the list at last index.
     * if currently is not playing, it will be reset
     * but if you currently playing audios, it will be appended to the last index
     *
     * @param urls audio urls
     */
    fun addUrls(urls: MutableList<String>?) {
        if (null == urls || urls.size == 0) throw NullPointerException("The audios cannot be empty or of size 0") //if audios are empty, throw exception
        if (mAudioUris.isNullOrEmpty() && mAudioAssetFiles.isNullOrEmpty()) {
            // Appending only happens while PLAYING, so onCompletion picks up the new items. In any
            // other state, including PAUSE, the whole list is replaced and playback restarts at
            // index 0.
            if (isPlaying) mAudioUrls?.addAll(urls) else setUrls(urls)
        } else throw Exception("cannot add different types of files")
    }

    /**
     * to set the list of file.
     * it will be reset
     *
     * @param files audios list
     */
    fun setFiles(vararg file: File) {
        return setFiles(file.toMutableList())
    }

    fun setFiles(files: MutableList<File>?) {
        if (null == files || files.size == 0) throw NullPointerException("The audios cannot be empty or of size 0") //if audios are empty, throw exception
        mAudioAssetFiles = null
        mAudioUrls = null
        mAudioUris = files.run {
            map { Uri.fromFile(it) }.toMutableList()
        }
        mCurrentPlayAudioPosition = 0
        mMediaPlayer?.reset()
        // Unlike setUrls and setAssetsFiles, a failing data source is reported as ERROR here
        // instead of being thrown.
        mPlayStatusListener(try {
            mMediaPlayer?.setDataSource(Utils.getApplication(), mAudioUris!![mCurrentPlayAudioPosition])
            State.INITIALIZE
        } catch (e: Exception) {
            State.ERROR
        }.apply { mState = this }, mCurrentPlayAudioPosition)
    }

    /**
     * add a file to the list at last index.
     * if currently is not playing, it will be reset
     * but if you currently playing audios, it will be appended to the last index
     *
     * @param file audio file
     */
    fun addFile(file: File) {
        return addFiles(mutableListOf(file))
    }

    /**
     * add files to the list at last index.
     * if currently is not playing, it will be reset
     * but if you currently playing audios, it will be appended to the last index
     *
     * @param files audio files
     */
    fun addFiles(files: MutableList<File>?) {
        if (null == files || files.size == 0) throw NullPointerException("The audios cannot be empty or of size 0") //if audios are empty, throw exception
        if (mAudioUrls.isNullOrEmpty() && mAudioAssetFiles.isNullOrEmpty()) {
            if (isPlaying) mAudioUris?.addAll(files.map { Uri.fromFile(it) }.toMutableList()) else setFiles(files)
        } else throw Exception("cannot add different types of files")
    }

    /**
     * to set the list of AssetFileDescriptor.
     * it will be reset
     *
     * @param afds audios list
     */
    fun setAssetsFiles(vararg afds: AssetFileDescriptor) {
        return setAssetsFiles(afds.toMutableList())
    }

    fun setAssetsFiles(afds: MutableList<AssetFileDescriptor>?) {
        if (null == afds || afds.size == 0) throw NullPointerException("The audios cannot be empty or of size 0") //if audios are empty, throw exception
        mAudioUris = null
        mAudioUrls = null
        mAudioAssetFiles = afds
        mCurrentPlayAudioPosition = 0
        mMediaPlayer?.reset()
        mMediaPlayer?.setDataSource(
            mAudioAssetFiles!![mCurrentPlayAudioPosition].fileDescriptor,
            mAudioAssetFiles!![mCurrentPlayAudioPosition].startOffset,
            mAudioAssetFiles!![mCurrentPlayAudioPosition].length
        )
        mPlayStatusListener(State.INITIALIZE.apply { mState = this }, mCurrentPlayAudioPosition)
    }

    /**
     * add an AssetFileDescriptor to the list at last index.
     * if currently is not playing, it will be reset
     * but if you currently playing audios, it will be appended to the last index
     *
     * @param afds audios files
     */
    fun addAssetsFile(afds: AssetFileDescriptor) {
        return addAssetsFiles(mutableListOf(afds))
    }

    /**
     * add AssetFileDescriptors to the list at last index.
     * if currently is not playing, it will be reset
     * but if you currently playing audios, it will be appended to the last index
     *
     * @param afds AssetFileDescriptors audios
     */
    fun addAssetsFiles(afds: MutableList<AssetFileDescriptor>?) {
        if (null == afds || afds.size == 0) throw NullPointerException("The audios cannot be empty or of size 0") //if audios are empty, throw exception
        if (mAudioUrls.isNullOrEmpty() && mAudioUris.isNullOrEmpty()) {
            if (isPlaying) mAudioAssetFiles?.addAll(afds) else setAssetsFiles(afds)
        } else throw Exception("cannot add different types of files")
    }

    fun startPlay() {
        // PAUSE resumes the same track. INITIALIZE, STOP, COMPLETE and ERROR restart from the
        // first track. The other states are ignored, so calling this again while preparing or
        // playing does nothing.
        when (mState) {
            State.PAUSE -> {
                // resume playing
                mMediaPlayer?.seekTo(currentPosition)
                mMediaPlayer?.start()
                mPlayStatusListener(State.PLAYING.apply { mState = this }, mCurrentPlayAudioPosition)
            }
            // start playing
            State.INITIALIZE, State.STOP, State.COMPLETE, State.ERROR -> {
                mCurrentPlayAudioPosition = 0
                mMediaPlayer?.reset()
                try {
                    if (null != mAudioUrls && mAudioUrls!!.size > 0) { //有网络资源的情况
                        mMediaPlayer?.setDataSource(mAudioUrls!![mCurrentPlayAudioPosition])
                        mMediaPlayer?.prepareAsync()
                    } else if (null != mAudioAssetFiles && mAudioAssetFiles!!.size > 0) { //预装资源的情况
                        mMediaPlayer?.setDataSource(
                            mAudioAssetFiles!![mCurrentPlayAudioPosition].fileDescriptor,
                            mAudioAssetFiles!![mCurrentPlayAudioPosition].startOffset,
                            mAudioAssetFiles!![mCurrentPlayAudioPosition].length
                        )
                        mMediaPlayer?.prepareAsync()
                    } else if (null != mAudioUris && mAudioUris!!.size > 0) { //系统设备资源的情况
                        mMediaPlayer?.setDataSource(Utils.getApplication(), mAudioUris!![mCurrentPlayAudioPosition])
                        mMediaPlayer?.prepareAsync()
                    }
                    // PREPARING is only a report. Playback actually starts from onPrepared, once
                    // asynchronous preparation finishes.
                    mState = State.PREPARING
                } catch (e: Exception) {
                    mState = State.ERROR
                }
                mPlayStatusListener(mState, mCurrentPlayAudioPosition)
            }
            else -> {}
        }
    }

    fun pausePlay() {
        // Only a playing or preparing track is paused: in any other state startPlay would have no
        // prepared track to resume.
        if (mState != State.PLAYING && mState != State.PREPARING) return
        mMediaPlayer?.pause()
        mPlayStatusListener(State.PAUSE.apply { mState = this }, mCurrentPlayAudioPosition)
    }

    fun stopPlay() {
        if (mState == State.PLAYING || mState == State.COMPLETE || mState == State.PREPARING || mState == State.PAUSE) {
            mMediaPlayer?.seekTo(0)
            mMediaPlayer?.stop()
            // The listener gets the index of the track that was stopped before the index is reset
            // to 0.
            mPlayStatusListener(State.STOP.apply { mState = this }, mCurrentPlayAudioPosition)
            mCurrentPlayAudioPosition = 0
        }
    }

    fun seekTo(msec: Int) {
        mMediaPlayer?.seekTo(msec)
    }

    val isPlaying: Boolean
        get() = mState == State.PLAYING

    /**
     * After release every player call becomes a no-op through the null player. A second release
     * does nothing and reports nothing. The track index is left as it was.
     */
    fun release() {
        if (null != mMediaPlayer) {
            mMediaPlayer?.release()
            mMediaPlayer = null
            mAudioUris = null
            mAudioUrls = null
            mAudioAssetFiles = null
            mPlayStatusListener(State.IDLE.apply { mState = this }, mCurrentPlayAudioPosition)
        }
    }

    val currentPosition: Int
        get() = mMediaPlayer?.currentPosition ?: 0

    val duration: Int
        get() = mDuration

    fun addOnPlayStatusChangeListener(listener: (State, Int) -> Unit) {
        // This replaces any earlier listener, because only one is kept.
        mPlayStatusListener = listener
    }

    /**
     * play status
     */
    enum class State {
        IDLE, INITIALIZE, PREPARING, PREPARED, PLAYING, PAUSE, STOP, COMPLETE, ERROR
    }
}
