/*
 * Runs a metronome screen. A draggable thumb and a BPM SeekBar set the tempo as progress + 20 BPM,
 * and beatInterval holds one beat in milliseconds. While the start button is selected, a
 * main-looper Handler replays a SoundPool tick once per beatInterval, and a RotateAnimation swings
 * a frame once per beat. A volume SeekBar and the system's STREAM_MUSIC volume stay in step in
 * both directions through a registered broadcast receiver. setupViews must run first: it sets
 * beatInterval, creates the SoundPool and wires the start button. onDestroyView clears queued
 * ticks, unregisters the receiver and releases the pool.
 */
package com.cysazo.guitar.tuner.main

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.cysazo.guitar.tuner.R
import com.cysazo.guitar.tuner.ViewIds
import com.cysazo.guitar.tuner.common.CommonFragment

class MetronomeFragment : CommonFragment() {
    /**
     * Built on the first showRhythmDialog call and kept afterwards, so its wheel data and
     * listeners are set up only once.
     */
    private var rhythmDialog: BottomSheetDialog? = null

    private var audioManager: AudioManager? = null
    private var volumeReceiver: VolumeReceiver? = null

    /**
     * Milliseconds between ticks and also the length of one pendulum swing. It is recomputed only
     * when a drag of the thumb or the BPM bar ends.
     */
    private var beatInterval: Long = 0
    private var soundPool: SoundPool? = null
    /**
     * Holds -1 until setupTickSound loads the sample, and again after onDestroyView unloads it.
     */
    private var tickSoundId: Int = -1
    /**
     * startMetronome sets this to false, so the first handled message only arms the loop. The tick
     * for that beat has already been played directly.
     */
    private var playing = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_main2
    }

    /**
     * Runs on the main looper, so handleMessage may touch views. Each message reposts tickRunnable
     * after beatInterval while the start button is selected. For example, at 500 ms the first tick
     * sounds at 0, the arming message follows at once, and later ticks come at 500, 1000 and so
     * on.
     */
    private val tickHandler = object : Handler(Looper.getMainLooper()) {
        fun postTick() {
            sendEmptyMessage(0)
        }

        private val tickRunnable: Runnable = Runnable {
            postTick()
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The start button's selected state is the running flag; nothing is reposted once it
            // is cleared, so the chain ends at the next message.
            if (requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_main2_start).isSelected) {
                if (!playing) {
                    playing = true
                } else if (!isPageVisible() || !isResumed) {
                    requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_main2_start).isSelected = false
                    requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_main2_start)
                        .setImageResource(R.mipmap.ic_main2_start)
                    requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).clearAnimation()
                } else {
                    soundPool?.play(tickSoundId, 1f, 1f, 0, 0, 1f)
                }
                postDelayed(tickRunnable, beatInterval)
            }
        }
    }

    /**
     * setupBpmSeekBar runs before setupTickSound, so beatInterval is set before the start button
     * that uses it is wired.
     */
    override fun setupViews() {
        requireView().findViewById<QMUITopBarLayout>(ViewIds.top_bar_main2).setTitle("\u8282\u62cd\u5668")
        requireView().findViewById<LinearLayout>(ViewIds.ll_main2_rhythm).setOnClickListener {
            showRhythmDialog()
        }

        setupBpmSeekBar()
        setupVolumeControl()
        setupTickSound()
    }

    private fun setupVolumeControl() {
        // The volume bar's range and starting position are copied from the music stream, so the
        // bar matches the hardware volume.
        audioManager = attachedContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_vol).max = max
        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_vol).progress =
            audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        requireView().findViewById<TextView>(ViewIds.tv_main2_vol).text =
            requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_vol).progress.toString()

        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_vol)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    requireView().findViewById<TextView>(ViewIds.tv_main2_vol).text =
                        i.toString()
                    // Flags 0 change the volume without showing the system volume panel.
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        volumeReceiver = VolumeReceiver()
        val filter = IntentFilter()
        // This is a system broadcast string with no public constant. It is unregistered in
        // onDestroyView, as each new view registers its own.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        // This registration is paired with the unregister in onDestroyView, once for each view.
        attachedContext.registerReceiver(volumeReceiver, filter)
    }

    @SuppressLint("SetTextI18n")
    private fun showRhythmDialog() {
        // The block runs only while rhythmDialog is null, so a second call just shows the existing
        // dialog.
        rhythmDialog ?: let {
            rhythmDialog = BottomSheetDialog(attachedContext, R.style.CustomDialog)
            rhythmDialog!!.setContentView(R.layout.dialog_rhythm)
            rhythmDialog!!.setDismissWithAnimation(true)
            // 创建大拍数据并设置给第一个滚轮
            val strongBeatData = (1..16).map {
                it.toString()
            }
            rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view1).setData(strongBeatData)
            // The wheel starts on "4" to match a default numerator of 4.
            rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view1).setDefaultValue("4")

            // 创建小拍数据并设置给第二个滚轮
            val weakBeatData = listOf("1", "2", "4", "8")
            rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view2)
                .setData(weakBeatData)
            rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view2)
                .setDefaultValue("4")

            // One listener instance is shared by both wheels. Only its d callback has a body, and
            // it rewrites the rhythm label as the first wheel's current item, a slash, then the
            // second wheel's current item.
            val simpleOnWheelChangedListener: f.a.a.a.d.a =
                object : f.a.a.a.d.a {
                    override fun a(wheelView: WheelView) {}
                    override fun b(wheelView: WheelView, i: Int) {}
                    override fun c(wheelView: WheelView, i: Int) {}
                    override fun d(wheelView: WheelView, i: Int) {
                        requireView().findViewById<TextView>(ViewIds.tv_main2_rhythm).text =
                            "${rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view1).currentItem}/${rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view2).currentItem}"
                    }
                }
            rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view1)
                .setOnWheelChangedListener(simpleOnWheelChangedListener)
            rhythmDialog!!.findViewById<WheelView>(ViewIds.wheel_view2)
                .setOnWheelChangedListener(simpleOnWheelChangedListener)

            // Cancel rather than dismiss; the dialog object is kept for reuse.
            rhythmDialog!!.findViewById<View>(ViewIds.btn_rhythm_close)
                .setOnClickListener { rhythmDialog!!.cancel() }
        }

        // Guards against calling show on a dialog that is already visible.
        if (!rhythmDialog!!.isShowing) {
            rhythmDialog!!.show()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupBpmSeekBar() {
        // The label shows progress + 20 BPM, and the delay between ticks is one beat at that
        // tempo, 60000 / BPM ms. For example, progress 100 gives 120 BPM and 500 ms.
        beatInterval = (60000 / (requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm).progress + 20)).toLong()

        // A progress value on the 0–400 scale, used only for the thumb's starting position.
        val indicatorHeight = 120
        // Shared by the post runnable, the touch listener and the SeekBar listener. During a touch
        // it holds the press anchor; otherwise it holds the thumb's y.
        var indicatorOffset = 0f

        // Posted so it runs after layout, when the frame and thumb heights are measured rather
        // than 0.
        requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).post(object : Runnable {
            override fun run() {
                val frameLayoutHeight = requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).height
                // The thumb's y travel: 0 at the top and indicatorRange at the bottom.
                val indicatorRange = frameLayoutHeight - requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).height
                //计算滑块的初始位置
                indicatorOffset =
                    indicatorRange - (indicatorRange / 400.0f) * indicatorHeight
                // With indicatorRange 800 the thumb starts at 800 - 2 × 120 = 560, which getOffset
                // maps back to progress 120.
                requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y = indicatorOffset

                requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).setOnTouchListener(object : View.OnTouchListener {

                    // Maps y to progress inversely: y 0 gives 400 and y indicatorRange gives 0.
                    // With a range of 800, y 400 gives 200, shown as 220 BPM.
                    private fun getOffset(offset: Float): Int {
                        return 400 - ((offset / indicatorRange) * 400).toInt()
                    }

                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        val curY = event.y
                        when (event.action) {
                            // event.y is relative to the thumb itself, which moves with the
                            // finger, so the press point stays a valid anchor for every later
                            // MOVE.
                            MotionEvent.ACTION_DOWN -> {
                                //按下时的y坐标
                                indicatorOffset = event.y
                            }
                            MotionEvent.ACTION_MOVE -> {
                                val offset = curY - indicatorOffset
                                when {
                                    // Dragging past either end pins the thumb there and sets
                                    // progress to that end of the scale.
                                    requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y + offset < 0 -> {
                                        requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y = 0f
                                        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm).progress = 400
                                    }
                                    requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y + offset > indicatorRange -> {
                                        requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y =
                                            indicatorRange.toFloat()
                                        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm).progress = 0
                                    }
                                    else -> {
                                        requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y += offset

                                        // Setting progress from code fires onProgressChanged with
                                        // isDragging false, so only the labels update and the
                                        // thumb is not moved a second time.
                                        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm).progress =
                                            getOffset(requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y)
                                    }
                                }
                            }
                            MotionEvent.ACTION_UP -> {
                                // The tempo changes only on release; while dragging, ticks keep
                                // the old interval.
                                beatInterval =
                                    (60000 / (requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm).progress + 20)).toLong()
                                if (requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_main2_start).isSelected) {
                                    startMetronome(beatInterval)
                                }
                            }
                        }
                        // Consuming every event keeps the gesture, so MOVE and UP keep arriving
                        // here.
                        return true
                    }
                })
            }
        })

        requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // True only while the SeekBar itself is being dragged, not when its progress is
                // set by the thumb.
                private var isDragging: Boolean = false
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    requireView().findViewById<TextView>(ViewIds.tv_main2_bpm_dial).text = (progress + 20).toString()
                    requireView().findViewById<TextView>(ViewIds.tv_main2_bpm).text = (progress + 20).toString()

                    if (isDragging) {
                        // Uses the full frame height and progress + 20. With height 900 and
                        // progress 100 this gives 900 - 2.25 × 120 = 630.
                        indicatorOffset =
                            requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).height - (requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).height / 400.0f) *(progress + 20)

                        // Clamped to the same 0 to height − thumb height range as the touch path.
                        if (indicatorOffset > requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).height - requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).height) {
                            indicatorOffset =
                                (requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).height - requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).height).toFloat()
                        } else if (indicatorOffset < 0) {
                            indicatorOffset = 0f
                        }
                        requireView().findViewById<ImageView>(ViewIds.iv_main2_thumb).y = indicatorOffset

                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isDragging = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isDragging = false
                    // A running metronome is restarted so the new interval takes effect at once.
                    beatInterval =
                        (60000 / (requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_bpm).progress + 20)).toLong()
                    if (requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_main2_start).isSelected) {
                        startMetronome(beatInterval)
                    }
                }
            })
    }

    private fun startMetronome(beatInterval: Long) {
        System.out.println("rotateAnimation")
        // Any previous swing is cleared first. The new one pivots at the frame's horizontal centre
        // and bottom edge, so it swings like a pendulum.
        requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).clearAnimation()
        //逆时针是负数
        val rotateAnimation = RotateAnimation(-15f, 15f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f)
        // With REVERSE and INFINITE repeats, each pass of beatInterval is one swing, so the frame
        // changes direction once per beat.
        rotateAnimation.duration = beatInterval
        rotateAnimation.fillAfter = true
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.REVERSE
        requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).startAnimation(rotateAnimation)
        // The first beat sounds at once. The arming message posted below then schedules the next
        // tick one interval later.
        soundPool?.play(tickSoundId, 1f, 1f, 0, 0, 1f)
        playing = false
        // Drops any queued tick messages so two chains never run together after a tempo change.
        tickHandler.removeMessages(0)
        tickHandler.postTick()
    }

    /**
     * Tick audio
     */
    private fun setupTickSound() {
        // Media usage plays through the music stream, the same stream the volume bar controls.
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        // Ten streams let overlapping ticks sound instead of cutting each other off.
        soundPool = SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(audioAttributes)
            .build()

        // The id is kept for play and unload. Calls after onDestroyView go through a null
        // soundPool and do nothing.
        tickSoundId = soundPool!!.load(attachedContext, R.raw.tick, 0)

        // The start control is the outer FrameLayout, not the image button whose selected state
        // marks running.
        requireView().findViewById<FrameLayout>(ViewIds.fl_main2_start).setOnClickListener {
            onStartButtonClick()
        }
    }

    /**
     * Flips the running flag and either starts the swing and tick chain or clears the animation.
     * Tick messages stop on their own once handleMessage sees the button unselected.
     */
    override fun toggleStartState() {
        super.toggleStartState()
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_main2_start).also {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                it.setImageResource(R.mipmap.ic_main2_stop)
                startMetronome(beatInterval)
            } else {
                it.setImageResource(R.mipmap.ic_main2_start)
                requireView().findViewById<FrameLayout>(ViewIds.fl_main2_sb).clearAnimation()
            }
        }
    }

    override fun onDestroyView() {
        // Queued ticks would look up the view that is going away.
        tickHandler.removeCallbacksAndMessages(null)
        // 取消广播注册
        volumeReceiver?.let {
            attachedContext.unregisterReceiver(it)
        }

        // Playback is paused and the sample unloaded before the pool is released. The field is
        // then nulled so later calls through soundPool do nothing.
        soundPool?.apply {
            autoPause()
            unload(tickSoundId)
            tickSoundId = -1
            release()
            soundPool = null
        }
        super.onDestroyView()
    }


    /**
     * Inner so it can reach audioManager and the current view.
     */
    inner class VolumeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action == "android.media.VOLUME_CHANGED_ACTION") {
                // A missing extra yields -1, which never equals STREAM_MUSIC, so such broadcasts
                // are ignored.
                val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                // Setting the bar's progress fires its listener, which updates the label and
                // writes the same volume back to the stream.
                if (streamType == AudioManager.STREAM_MUSIC) {
                    // 获取当前音量
                    val volume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // 更新SeekBar进度
                    requireView().findViewById<SeekBar>(ViewIds.seek_bar_main2_vol).progress = volume
                }
            }
        }
    }
}
