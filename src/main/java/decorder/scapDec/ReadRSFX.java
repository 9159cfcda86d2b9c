/*
 * Replays a recorded session file. The file is read with a RandomAccessFile: a 2784-byte file
 * header comes first, then records, each made of a 20-byte record header parsed by DataHeader, a
 * one-byte type and a payload. Payloads go to a MessageDecoder that is created lazily. decode()
 * walks every record without sleeping and stores Envelope snapshots of the decoder state in
 * frameCache. play() replays the records in real time, scaled by speed, and serves seek requests
 * through seekSequential or seekIndexed. The public pause, stop and seek methods only set fields
 * that the running loops poll, so they must be called from another thread to affect a loop in
 * progress. open() must run before decode() or play(), because both do nothing while header is
 * null.
 */
package decorder.scapDec;

import decorder.wire.Envelope;
import decorder.wire.DataHeader;
import decorder.wire.RecordFile;
import decorder.message.MessageDecoder;
import app.core.AppState;
import app.ui.PlaybackPanel;
import app.ui.RecordFileFilter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;

public class ReadRSFX {
    private ArrayList frameList;
    /**
     * Byte offset of the file pointer as this class tracks it. readBytes adds the requested
     * length, and the seek code sets it directly before calling file.seek.
     */
    private long filePosition;
    /**
     * Set by markSeek, requestSeekTo and requestSeekPosition. Each loop in decode() and play()
     * switches the renderer to mode 0 when it sees this flag, then clears it.
     */
    private boolean seekRequested = false;
    private long baseTime;
    /**
     * Divisor applied to each sleep in sleepGap. For example, a speed of 2 halves every wait
     * between records. With a speed of 0 the division throws inside sleepGap's try block, so that
     * record gets no sleep and no play-time report.
     */
    private long speed = 1L;
    public int version = 0;
    /**
     * Envelope snapshots in file order with rising timestamps. The int constructor shares this
     * Vector with AppState, and seekIndexed reads the snapshots back through AppState.getItems().
     */
    private Vector frameCache = new Vector();
    private static byte[] readBuffer;
    private long lastTick;
    /**
     * Sum of tick differences between consecutive records. It is compared against millisecond seek
     * targets and against header.endTime * 1000.
     */
    private long elapsedTime;
    private boolean paused = false;
    private boolean stopped = false;
    private RecordFile header = null;
    /**
     * Holds the 2784 header bytes after readHeader. Afterwards its first 20 bytes are reused as
     * scratch space for each record header.
     */
    private byte[] headerBytes = null;
    private boolean initialized;
    private int dataIndex = 0;
    private long pendingSize;
    private boolean active = true;
    private int frameWidth;
    private int frameHeight;
    private int colorDepth;
    private int frameRate;
    private long lastSeekTime;
    /**
     * Set by requestSeekTo. sleepGap and reportTime check seekPosition instead, so this field only
     * gates accumulateTime's reporting.
     */
    private long seekTarget = 0L;
    /**
     * A nonzero value is a pending seek target in milliseconds that play() handles before its next
     * record. Zero means no seek is pending.
     */
    private long seekPosition = 0L;
    private boolean idle = true;
    private RecordFileFilter listener;
    private MessageDecoder renderer;
    private String fileName = "";
    private long duration;
    private RandomAccessFile file = null;
    private DecoderPanel panel;

    public ReadRSFX() {
    }

    /**
     * Registers frameCache as the AppState item list, which is how snapshots stored by decode()
     * become visible to seekIndexed's polling.
     */
    public ReadRSFX(int version) {
        this.version = version;
        AppState.getInstance().setItems(this.frameCache);
    }

    private int getVersion() {
        return this.version;
    }

    // Reads the fixed 2784-byte file header
    private void readHeader() {
        this.header = new RecordFile();
        this.headerBytes = new byte[2784];
        // The 2784 bytes are read from wherever the file pointer is. open() and main call this
        // right after opening the file, so the pointer is at offset 0.
        readBytes(this.headerBytes, 0, 2784);
        AppState.notifyDataRead();
        this.header.parse(this.headerBytes, 0);
        System.out.println(String.format("RSFX Version : %d.%d.%d.%d", this.header.version.major, this.header.version.minor, this.header.version.patch, this.header.version.build));
        // osType 0 (header osName contains "mac", case-sensitive) makes decode() return at once
        // and makes seekTo use seekSequential. Any other OS name gives 1, which means cache
        // building and seekIndexed.
        if (this.header.osName.contains("mac")) {
            AppState.osType = 0;
            return;
        }
        AppState.osType = 1;
    }

    private void sleepGap(DataHeader dataHeader) {
        // The first record after a reset has lastTick 0, so it causes no delay.
        if (this.lastTick <= 0L) {
            return;
        }
        long gap = dataHeader.tickCount - this.lastTick;
        System.out.println(new StringBuilder("gaptime=").append(gap).toString());
        System.out.println(new StringBuilder("speed=").append(this.speed).toString());

        try {
            this.elapsedTime += gap;
            // The gap is in ticks and the wait is divided by speed. For example, tickCount 5400
            // after 5000 with speed 2 sleeps 200 ms. elapsedTime grows by the full 400 whatever
            // the speed is.
            Thread.sleep(gap / this.speed);
            // Play-time updates to the panel are suppressed while a seek is pending, so the seek
            // target is not overwritten.
            if (this.seekPosition == 0L) {
                AppState.getInstance().getPanel().setPlayMs(this.elapsedTime);
            }
        } catch (Exception e) {
        }
    }

    private void reportTime(long time) {
        if (this.lastTick <= 0L) {
            return;
        }
        if (this.seekPosition == 0L) {
            AppState.getInstance().getPanel().setSeekMs(time);
        }
    }

    private void reportHeaderTime() {
        AppState.getInstance().getPanel().setPlayMs(this.header.endTime * 1000L);
    }

    private void resetTime() {
        AppState.getInstance().getPanel().setPlayMs(0L);
    }

    private void accumulateTime(DataHeader dataHeader) {
        if (this.lastTick <= 0L) {
            return;
        }
        long gap = dataHeader.tickCount - this.lastTick;

        try {
            this.elapsedTime += gap;
            if (this.seekTarget == 0L) {
                AppState.getInstance().getPanel().setPlayMs(this.elapsedTime);
            }
        } catch (Exception e) {
        }
    }

    private void beginSeek() {
        // Called by play() before a seek starts. endSeek is called after the seek whatever its
        // result.
        AppState.getInstance().getPanel().disableSeek();
    }

    private void endSeek() {
        AppState.getInstance().getPanel().startStopThread();
    }

    public final void setRendering(boolean rendering) {
        this.getRenderer().setZipCached(rendering);
    }

    // Skips frames up to the target time, then replays from the last type 151 frame
    private int seekSequential(long seekMs) {
        // Result codes: 0 means all records were scanned without reaching the target. 1 means the
        // file is positioned at the target record. 2 is preset when the target is at or past
        // header.endTime in milliseconds.
        int result = 0;
        long restartPosition = 0L;
        long restartElapsed = 0L;
        boolean replaying = false;
        long restartSize = 0L;
        long restartTick = 0L;
        long lastIndex = 0L;

        try {
            // Records start right after the 2784-byte file header. Elapsed time and lastTick are
            // cleared so time is rebuilt from the first record.
            this.filePosition = 2784L;
            this.file.seek(this.filePosition);
        } catch (Exception e) {
        }

        this.elapsedTime = 0L;
        this.lastTick = 0L;
        if (seekMs >= this.header.endTime * 1000L) {
            result = 2;
        }

        // The loop ends once a record's dataIndex reaches header.frameCount. Read failures are
        // swallowed per record, so the loop keeps reading.
        while (lastIndex < this.header.frameCount) {
            DataHeader dataHeader = new DataHeader();
            this.readBytes(this.headerBytes, 0, 20);
            dataHeader.parse(this.headerBytes, 0);
            long frameSize = dataHeader.dataSize;
            lastIndex = dataHeader.dataIndex;
            if (this.lastTick != 0L) {
                long gap = dataHeader.tickCount - this.lastTick;
                this.elapsedTime += gap;
            }

            this.lastTick = dataHeader.tickCount;
            // The first time elapsed time reaches the target, the file, elapsed time and lastTick
            // are rewound to the values saved at the last type 151 record, and the records are
            // replayed from there with decoding. The second time it is reached, the method returns
            // 1 with the target record's header still in headerBytes.
            if (seekMs <= this.elapsedTime) {
                if (replaying) {
                    return 1;
                }

                try {
                    // If no type 151 record was seen before the target, replay restarts at the
                    // fixed offset 2905 and uses the size of the current record.
                    if (restartPosition == 0L) {
                        restartPosition = 2905L;
                        restartSize = frameSize;
                    }

                    this.filePosition = restartPosition;
                    this.elapsedTime = restartElapsed;
                    this.lastTick = restartTick;
                    this.file.seek(this.filePosition);
                } catch (Exception e) {
                }

                replaying = true;
            }

            try {
                // In scan mode, type 150 is ignored and type 151 only records a restart point.
                // Types 152 to 154 and all unlisted types are decoded only while replaying.
                int type = this.readFrameType();
                switch (type) {
                case 150:
                    break;
                case 151:
                    if (!replaying) {
                        // readBytes has already moved filePosition past the type byte, so
                        // subtracting one gives the offset of that byte.
                        restartPosition = this.filePosition - 1L;
                        restartSize = dataHeader.dataSize;
                        restartElapsed = this.elapsedTime;
                        restartTick = this.lastTick;
                        break;
                    }
                    this.handleFrameAt(type, restartSize);
                    break;
                case 152:
                case 153:
                case 154:
                    if (replaying) {
                        this.handleFrameAt(type, dataHeader.dataSize);
                    }
                    break;
                default:
                    // For unlisted types the skip distance is one byte less than dataSize, because
                    // the type byte has already been consumed.
                    --frameSize;
                    if (replaying) {
                        this.handleFrame(type);
                    }
                    break;
                }

                // In scan mode the payload is jumped over without decoding. While replaying, the
                // file pointer is left wherever the decoder calls leave it.
                if (!replaying) {
                    this.filePosition += frameSize;
                    this.file.seek(this.filePosition);
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    private void seekFile(long position) {
        // Only the file pointer moves. Callers set filePosition themselves before calling this.
        try {
            this.file.seek(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isCached(long time) {
        boolean cached = true;
        Vector items = AppState.getInstance().getItems();
        if (items.size() <= 0) {
            return false;
        }
        if (time > ((Envelope) items.elementAt(items.size() - 1)).timestamp) {
            cached = false;
        }
        return cached;
    }

    private void waitForCache(long time) {
        while (true) {
            boolean cached = true;
            Vector items = AppState.getInstance().getItems();
            if (items.size() <= 0) {
                cached = false;
            } else if (time > ((Envelope) items.elementAt(items.size() - 1)).timestamp) {
                cached = false;
            }
            if (cached) {
                return;
            }

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
    }

    // Restores the nearest cached frame before the target time, then decodes forward to it
    private int seekIndexed(long seekMs) {
        int result = 0;
        long lastIndex = 0L;
        // Both seek paths start from the first record with time counters cleared, so the target is
        // measured from the start of the recording.
        this.filePosition = 2784L;
        this.seekFile(this.filePosition);
        this.elapsedTime = 0L;
        this.lastTick = 0L;
        if (seekMs >= this.header.endTime * 1000L) {
            result = 2;
        }

        Vector items = AppState.getInstance().getItems();
        // Polls every 500 ms until the last shared snapshot's timestamp is at or beyond the
        // target. With an empty cache the loop keeps waiting.
        while (true) {
            boolean cached = true;
            Vector current = AppState.getInstance().getItems();
            if (current.size() <= 0) {
                cached = false;
            } else if (seekMs > ((Envelope) current.elementAt(current.size() - 1)).timestamp) {
                cached = false;
            }

            if (cached) {
                break;
            }

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }

        // Targets of 20000 ms or less decode from the start, which matches the interval decode()
        // uses between snapshots. For example, a target of 50000 with snapshots at 20100, 40250
        // and 60400 first matches index 2, so the snapshot at 40250 is restored. A match at index
        // 0 restores nothing.
        if (seekMs > 20000L) {
            for (int index = 0; index < items.size(); index++) {
                if (seekMs <= ((Envelope) items.elementAt(index)).timestamp) {
                    if (index > 0) {
                        Envelope cachedFrame = (Envelope) items.elementAt(index - 1);
                        Image image = decodeImage(cachedFrame.screenImage);
                        this.getRenderer().setImage(image);
                        this.getRenderer().setStreamState(cachedFrame.streamState);
                        this.getRenderer().applyProfile(cachedFrame.profile);
                        this.getRenderer().setPaletteCaches(cachedFrame.paletteCaches);
                        // decode() stores filePosition after reading a record's 20-byte header, so
                        // subtracting 20 re-reads that header. lastTick stays 0, so that first
                        // record adds no gap, and elapsedTime starts at the snapshot time, which
                        // already counts that gap.
                        this.filePosition = cachedFrame.filePosition - 20L;
                        this.seekFile(this.filePosition);
                        this.elapsedTime = cachedFrame.timestamp;
                    }
                    break;
                }
            }
        }

        while (lastIndex < this.header.frameCount) {
            DataHeader dataHeader = new DataHeader();
            this.readBytes(this.headerBytes, 0, 20);
            dataHeader.parse(this.headerBytes, 0);
            lastIndex = dataHeader.dataIndex;
            if (this.lastTick != 0L) {
                long gap = dataHeader.tickCount - this.lastTick;
                this.elapsedTime += gap;
            }
            this.lastTick = dataHeader.tickCount;
            // Records before the target are decoded. The first record at or past the target stops
            // the loop with result 1, leaving the file at its type byte and its header in
            // headerBytes. A false return from processHeader ends the seek with 2.
            if (seekMs > this.elapsedTime) {
                try {
                    int type = this.readFrameType();
                    switch (type) {
                        case 150:
                        case 151:
                            this.handleFrameAt(type, dataHeader.dataSize);
                            break;
                        case 152:
                        case 153:
                        case 154:
                            this.handleFrameAt(type, dataHeader.dataSize);
                            break;
                        default:
                            boolean handled = this.handleFrame(type);

                            if (!handled) {
                                return 2;
                            }
                    }
                } catch (Exception ignored) {
                }
            } else {
                result = 1;
                break;
            }
        }

        return result;
    }

    private boolean isRunning() {
        return this.active;
    }

    private void waitWhilePaused() {
        if (!this.paused) {
            return;
        }
        // Polls every 200 ms. A stop() during the pause clears the pause and returns, so play()
        // can then see stopped and leave.
        while (this.paused) {
            try {
                if (!this.stopped) {
                    Thread.sleep(200L);
                    continue;
                }
                this.paused = false;
                return;
            } catch (Exception e) {
            }
        }
    }

    public final boolean isIdle() {
        return this.idle;
    }

    private void reportDuration() {
        long startTime = this.header.startTime;
        long endTime = this.header.endTime;
        // For example, startTime 100 and endTime 160 give 60000, which is passed to the panel as
        // the seek range in milliseconds.
        long durationMs = (endTime - startTime) * 1000L;
        AppState.getInstance().getPanel().setSeekMs(durationMs);
    }

    public final void decode() {
        // Header OS type 0 gets no snapshot cache, because seekTo uses seekSequential for it and
        // that path does not read the cache.
        if (AppState.osType == 0) {
            return;
        }

        if (this.header != null && this.headerBytes != null) {
            this.idle = false;

            try {
                this.file.seek(2784L);
                this.filePosition = this.file.getFilePointer();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.dataIndex = 0;
            this.lastTick = 0L;
            this.elapsedTime = 0L;
            this.paused = false;
            this.stopped = false;
            int cacheCount = 0;
            // decode() runs the renderer in mode 0, while play() uses mode 1.
            this.setRenderMode(0);

            while (this.dataIndex < this.header.frameCount) {
                DataHeader dataHeader = new DataHeader();
                this.readBytes(this.headerBytes, 0, 20);
                AppState.notifyDataRead();
                dataHeader.parse(this.headerBytes, 0);
                this.dataIndex = (int) dataHeader.dataIndex;
                if (this.lastTick > 0L) {
                    long gap = dataHeader.tickCount - this.lastTick;
                    this.elapsedTime += gap;
                    // Gaps are summed into an int counter. For example, gaps of 15000 and then
                    // 6000 reach 21000, which is over 20000, so a snapshot is taken and the
                    // counter restarts at 0. The stored filePosition lies just after this record's
                    // 20-byte header.
                    cacheCount = (int) (cacheCount + gap);
                    // Store a restorable frame after every 20000 ticks of playback
                    if (cacheCount > 20000) {
                        System.out.println("cache data");
                        System.out.println(new StringBuilder("cache dataIndex : ").append(dataHeader.dataIndex).toString());
                        System.out.println(new StringBuilder("cache m_index : ").append(this.filePosition).toString());
                        Envelope entry = new Envelope();
                        entry.filePosition = this.filePosition;
                        entry.timestamp = this.elapsedTime;
                        entry.screenImage = this.getRenderer().getScreenImage();
                        entry.streamState = this.getRenderer().getStreamState();
                        entry.profile = this.getRenderer().getProfile();
                        entry.paletteCaches = this.getRenderer().getPaletteCaches();
                        this.frameCache.add(entry);
                        cacheCount = 0;
                    }
                }

                // The seek bar follows decoding progress unless a seek position is pending.
                if (this.lastTick > 0L && this.seekPosition == 0L) {
                    AppState.getInstance().getPanel().setSeekMs(this.elapsedTime);
                }

                this.lastTick = dataHeader.tickCount;
                int type = this.readFrameType();
                switch (type) {
                case 150:
                    this.handleFrameAt(type, dataHeader.dataSize);
                    this.setRenderMode(0);
                    break;
                case 151:
                case 152:
                case 153:
                    this.handleFrameAt(type, dataHeader.dataSize);
                    break;
                case 154:
                    this.handleFrameAt(type, dataHeader.dataSize);
                    break;
                default:
                    // A false return from processHeader ends decoding early. The final snapshot
                    // and the duration are still recorded, and idle becomes true.
                    if (!this.handleFrame(type)) {
                        this.cacheCurrentFrame();
                        this.reportDuration();
                        this.idle = true;
                        return;
                    }
                    break;
                }
                if (this.stopped) {
                    break;
                }
                if (this.seekRequested) {
                    this.setRenderMode(0);
                    this.seekRequested = false;
                }
            }

            // The final snapshot carries the total elapsed time, so seekIndexed's wait can finish
            // for targets up to the end of the recording.
            this.cacheCurrentFrame();
            this.reportDuration();
            this.idle = true;
        }
    }

    private int seekTo(long seekMs) {
        int result;
        // Header OS type 1, which has the snapshot cache from decode(), seeks from snapshots.
        // Otherwise the whole file is scanned.
        if (AppState.osType == 1) {
            result = this.seekIndexed(seekMs);
        } else {
            result = this.seekSequential(seekMs);
        }

        return result;
    }

    public final void play() {
        if (this.header != null && this.headerBytes != null) {
            this.idle = false;

            try {
                this.file.seek(2784L);
                this.filePosition = this.file.getFilePointer();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.dataIndex = 0;
            this.lastTick = 0L;
            this.elapsedTime = 0L;
            this.paused = false;
            this.stopped = false;
            this.setRenderMode(1);

            while (this.dataIndex < this.header.frameCount) {
                DataHeader dataHeader = new DataHeader();
                this.readBytes(this.headerBytes, 0, 20);
                AppState.notifyDataRead();
                dataHeader.parse(this.headerBytes, 0);
                System.out.println(new StringBuilder("dataHeader.dataIndex : ").append(dataHeader.dataIndex).toString());
                System.out.println(new StringBuilder("dataHeader.tickCount : ").append(dataHeader.tickCount).toString());
                System.out.println(new StringBuilder("dataHeader.dataSize : ").append(dataHeader.dataSize).toString());
                this.dataIndex = (int) dataHeader.dataIndex;
                // Blocks here before the record's payload is read. Pausing therefore holds
                // playback between records.
                this.waitWhilePaused();
                if (this.stopped) {
                    this.getRenderer().setZipCached(false);
                    break;
                }

                boolean keepPlaying = true;
                // With no seek pending, playback waits out the real-time gap. Otherwise the seek
                // runs in place of the wait.
                if (this.seekPosition == 0L) {
                    this.sleepGap(dataHeader);
                } else {
                    this.beginSeek();
                    long target = this.seekPosition;
                    int seekResult = this.seekTo(target);
                    switch (seekResult) {
                    // Results 0 and 2, and any unknown result, end playback and reset the play
                    // time on the panel.
                    case 0:
                    case 2:
                        this.seekPosition = 0L;
                        this.resetTime();
                        keepPlaying = false;
                        break;
                    case 1:
                        this.setRenderMode(1);
                        this.seekPosition = 0L;
                        // After a successful seek, headerBytes still holds the 20-byte header of
                        // the target record. Re-parsing it makes lastTick and dataIndex refer to
                        // that record, and the file pointer is already at its type byte.
                        dataHeader.parse(this.headerBytes, 0);
                        this.dataIndex = (int) dataHeader.dataIndex;
                        break;
                    default:
                        this.seekPosition = 0L;
                        this.resetTime();
                        keepPlaying = false;
                        break;
                    }

                    this.endSeek();
                }

                if (!keepPlaying) {
                    break;
                }

                this.lastTick = dataHeader.tickCount;
                int type = this.readFrameType();
                boolean failed = false;
                System.out.println(new StringBuilder("TYPE= ").append(type).toString());
                switch (type) {
                case 150:
                    this.handleFrameAt(type, dataHeader.dataSize);
                    this.setRenderMode(1);
                    break;
                case 151:
                case 152:
                case 153:
                case 154:
                    this.handleFrameAt(type, dataHeader.dataSize);
                    break;
                // Type 155 consumes only its type byte, and no payload is handed to the decoder.
                case 155:
                    break;
                default:
                    if (!this.handleFrame(type)) {
                        // A decode failure notifies AppState and stops the panel before the loop
                        // ends. finishPlayback then runs once more after the loop.
                        AppState.notifyDecodeFailed();
                        this.finishPlayback();
                        failed = true;
                    }
                    break;
                }

                if (failed) {
                    break;
                }

                if (this.stopped) {
                    this.getRenderer().setZipCached(false);
                    break;
                }

                // After any seek request, the rest of playback runs in render mode 0.
                if (this.seekRequested) {
                    this.setRenderMode(0);
                    this.seekRequested = false;
                }
            }

            // Every exit from the loop switches zip caching off, marks the reader idle and stops
            // the panel.
            this.getRenderer().setZipCached(false);
            this.idle = true;
            this.finishPlayback();
        }
    }

    private static void placeholder() {
    }

    private static boolean isUnsupported() {
        return false;
    }

    private static boolean isDisabled() {
        return false;
    }

    private void cacheCurrentFrame() {
        // Stores the same decoder state that decode() saves every 20000 ticks, using the current
        // position and elapsed time.
        Envelope entry = new Envelope();
        entry.filePosition = this.filePosition;
        entry.timestamp = this.elapsedTime;
        entry.screenImage = this.getRenderer().getScreenImage();
        entry.streamState = this.getRenderer().getStreamState();
        entry.profile = this.getRenderer().getProfile();
        entry.paletteCaches = this.getRenderer().getPaletteCaches();
        this.frameCache.add(entry);
    }

    private void restoreFrame(Envelope entry) {
        Image image = decodeImage(entry.screenImage);
        this.getRenderer().setImage(image);
        this.getRenderer().setStreamState(entry.streamState);
        this.getRenderer().applyProfile(entry.profile);
        this.getRenderer().setPaletteCaches(entry.paletteCaches);
    }

    public static Image decodeImage(byte[] data) {
        // ImageIO.read returns null when no installed reader accepts the bytes, and an IOException
        // is printed and also yields null. A null array throws when the stream is built.
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        BufferedInputStream bufferedStream = new BufferedInputStream(byteStream);
        BufferedImage image = null;

        try {
            image = ImageIO.read(bufferedStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            bufferedStream.close();
        } catch (IOException e) {
        }

        try {
            byteStream.close();
        } catch (IOException e) {
        }

        return image;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    private void finishPlayback() {
        this.resetTime();
        AppState.getInstance().getPanel().stopPlayback();
    }

    private static PlaybackPanel getController() {
        return AppState.getInstance().getPanel();
    }

    public final RecordFile getHeader() {
        return this.header;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void stop() {
        this.stopped = true;
    }

    /**
     * Only raises the seek flag. The time argument is not stored.
     */
    public final void markSeek(long time) {
        this.seekRequested = true;
    }

    public final void requestSeekTo(long target) {
        this.seekRequested = true;
        this.seekTarget = target;
    }

    public final void requestSeekPosition(long position) {
        this.seekRequested = true;
        this.seekPosition = position;
        // Zero means no seek is pending, so a request for position 0 becomes 1 ms. seekIndexed
        // then decodes from the start because 1 is not above 20000.
        if (this.seekPosition == 0L) {
            this.seekPosition = 1L;
        }
    }

    public final long getElapsedTime() {
        return this.elapsedTime;
    }

    public final void setPanel(DecoderPanel panel) {
        this.panel = panel;
    }

    public final DecoderPanel getPanel() {
        return this.panel;
    }

    public final void setListener(RecordFileFilter listener) {
        this.listener = listener;
    }

    private int readFrameType() {
        byte[] typeByte = new byte[1];
        this.readBytes(typeByte, 0, 1);
        // Masking turns the signed byte into 0 to 255. For example, the byte -106 becomes 150.
        int result = typeByte[0] & 255;
        return result;
    }

    private MessageDecoder getRenderer() {
        // The listener is passed in only when the renderer is created, so setListener must be
        // called before the first render call. A later setListener changes only this class's
        // field.
        if (this.renderer == null) {
            this.renderer = new MessageDecoder(this.listener);
            this.renderer.setOwner(this);
        }

        return this.renderer;
    }

    private void setRenderMode(int mode) {
        this.getRenderer().setRenderMode(mode);
    }

    private boolean handleFrame(int type) {
        return this.getRenderer().processHeader(type);
    }

    private boolean handleFrameAt(int type, long size) {
        return this.getRenderer().handleMessage(type, size);
    }

    private void handleFrameWith(int type, int value) {
        this.getRenderer().applyFrameParams(type, value);
    }

    /**
     * Synchronized on this reader, so reads from different threads do not interleave. filePosition
     * grows by length whatever read returns, and the method always returns true.
     */
    public final synchronized boolean readBytes(byte[] buffer, int offset, int length) {
        try {
            this.file.getFilePointer();
            this.file.read(buffer, offset, length);
            this.file.getFilePointer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.filePosition += length;
        return true;
    }

    public final void open(String fileName) {
        this.fileName = fileName;
        this.openRandomAccess();
        // Snapshots from a previous file are dropped. stopped is set so a running play() loop
        // leaves at its next check.
        this.frameCache.clear();
        this.stopped = true;
        this.paused = false;
        this.readHeader();
    }

    private void openRandomAccess() {
        // The new file's pointer starts at 0, which matches this reset.
        this.filePosition = 0L;

        try {
            RandomAccessFile previous = this.file;
            // The new file is opened before the previous one is closed. If opening fails, the
            // exception is rethrown unchecked and the previous file stays open.
            this.file = new RandomAccessFile(this.fileName, "r");
            this.file.length();
            AppState.notifyFileOpened();
            if (previous != null) {
                previous.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        // Uses the no-argument constructor and calls openRandomAccess directly. The file name is
        // therefore the field's initial value, and frameCache is never shared with AppState.
        ReadRSFX reader = new ReadRSFX();
        reader.openRandomAccess();
        reader.readHeader();
        reader.play();
    }
}
