/*
 * Combines three subsystems in one class: a sound manager with eight playback channels and
 * per-channel command queues, a tile-map layer renderer that keeps a wrap-around offscreen buffer
 * per layer, and per-instance frame animation read from a SpriteMap. Queued sound requests are
 * executed by updateChannels, which takes one command per channel each pass and then lets
 * updateChannel step that channel's volume and rate ramps. Streamed sounds skip the queues and
 * drive their per-sound players directly. The sound side needs initialize first and the layer side
 * needs initSpriteTables before initSprite; both keep their state in static arrays indexed by
 * channel, sound index or layer. Instances hold a sequence, frame and timing, which advanceFrame
 * steps and paint draws.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.io.ByteArrayInputStream;

public final class Sprite implements Runnable {

    /**
     * Master volume percentage, set to 100 by initialize and resetVolumes; applyChannelVolume
     * scales each channel's level by it and getChannelVolumeLevel divides it back out.
     */
    private static int maxVolume;

    /**
     * Number of sound slots, 70 after initialize; stopAllSounds visits this many sound indices.
     */
    private static int playerCount;

    private static boolean initialized;

    /**
     * Set by initialize; nearly every sound method returns early while it is false, so sound calls
     * do nothing before initialize.
     */
    private static boolean enabled;

    /**
     * Encoded sound data per sound index. loadSound clears its entry once the player is built, so
     * loadChannelSound only builds a fresh player from bytes that are still present.
     */
    private static byte[][] soundBytes;

    /**
     * Per channel, the volume passed to startChannel; command 6 fades back to this level on
     * resume.
     */
    private static int[] channelFrame;

    /**
     * Accumulates GLLib.frameDelta in updateChannel and is reset to 0 by every call that gets past
     * the negative check.
     */
    private static int tickAccumulator;

    /**
     * Per sound index; when true, startChannel and stopSoundChannels use the player in
     * channelPlayers directly and bypass the channel queues.
     */
    private static boolean[] channelStreamed;

    private static javax.microedition.c.c[] channelPlayers;

    /**
     * Per sound index, the value the RateControl call returned during the last rate-ramp step in
     * updateChannels.
     */
    private static int[] rateLevels;

    /**
     * rateStart, rateTarget, rateDuration, rateStartTime and rateActive together hold one linear
     * rate ramp per sound index, which updateChannels steps and startChannel consumes.
     */
    private static int[] rateStart;

    private static int[] rateTarget;

    private static int[] rateDuration;

    private static long[] rateStartTime;

    private static boolean[] rateActive;

    /**
     * Eight tile values shared by all layers: [0] and [1] view width and height, [2] and [5] tile
     * width and height, [3] and [6] the shifts that divide by those sizes, [4] and [7] the masks
     * of the low bits.
     */
    private static int[] tileMetrics;

    /**
     * Twenty ints per layer: [2],[3] map size in tiles, [5],[6] map size in pixels, [7],[8] buffer
     * size, [9]-[12] cached first and last visible column and row (-1 for none), [13],[14] scroll,
     * [15] flag bits, [16],[17] extra offset, [18],[19] view size; drawing needs [0] and [1] both
     * 1.
     */
    private static int[][] spriteState;

    /**
     * Per layer two row-major byte arrays: slot 0 holds 16-bit tile numbers, slot 1 optional 8-bit
     * per-tile transform flags.
     */
    private static byte[][][] spriteFrameData;

    private static RasterImage[][] spriteImages;

    private static javax.microedition.b.s[][] spriteTextures;

    /**
     * Per layer up to 50 dirty rectangles; drawTileLayer reads each as x, y, width, height in
     * buffer coordinates.
     */
    private static int[][][] spriteRects;

    private static int[] spriteRectCounts;

    /**
     * SpriteMap that draws the tiles of each layer.
     */
    private static SpriteMap[] spriteRenderers;

    /**
     * Per sound index, the GLLib.lastMimeType value recorded at load time; it is passed to
     * GLLib.getMimeType to get a MIME type string.
     */
    private static int[] channelMediaSize;

    /**
     * Player currently attached to each of the eight channels, or null.
     */
    private static javax.microedition.c.c[] channelPlayer;

    /**
     * Players built ahead by loadSound per sound index; stopChannel leaves these open so they can
     * be attached again.
     */
    private static javax.microedition.c.c[] soundPlayers;

    /**
     * Time a channel's sound started, used to pick the oldest channel when one must be taken over;
     * reset to 0 when a fade-out stops it.
     */
    private static long[] channelStartTime;

    /**
     * Sound index loaded on each channel, -1 when the channel is empty.
     */
    private static int[] channelSoundIndex;

    /**
     * Receives the priority value carried by the start command.
     */
    private static int[] channelLoops;

    /**
     * Channel phase: 0 empty, 1 loaded, 2 playing, 3 paused with the player kept.
     */
    private static int[] channelState;

    private static int[] channelVolume;

    /**
     * Filled with 1 at init, set to the loop count on start and back to 1 when a fade-out stops
     * the channel.
     */
    private static int[] channelPan;

    /**
     * Ring buffers of 8 channels times 7 slots times 7 ints; queueHead and queueCount give each
     * channel's oldest slot and length.
     */
    private static int[] queueData;

    private static int[] queueHead;

    private static int[] queueCount;

    /**
     * Priority of the sound on each channel; startChannel takes over a channel whose number is
     * larger than the request's.
     */
    private static byte[] channelPriority;

    /**
     * Scratch area for dequeueCommand: [0..6] hold the command, [7] the queue length before
     * removal.
     */
    private static int[] commandBuffer;

    /**
     * Four ints per channel for the volume ramp: command, target level, duration in ms and
     * starting level.
     */
    private static int[] pendingCommand;

    /**
     * Four ints per channel for the tempo ramp: command, target tempo and step per second; command
     * 1 means holding at the target.
     */
    private static int[] pendingRateCommand;

    /**
     * Four ints per channel for a RateControl ramp: command, target, duration and starting rate.
     */
    private static int[] pendingVolumeCommand;

    /**
     * Set when the channel's time value falls within this update's elapsed window; cleared at the
     * end of each updateChannel call.
     */
    private static boolean[] channelEnded;

    /**
     * True while a ramp started by setChannelState is running; updateChannels takes no queued
     * command from the channel until the ramp ends.
     */
    private static boolean[] channelPaused;

    private static boolean[] channelFlag;

    /**
     * Start time of the channel's current volume ramp, the base of the interpolation in
     * updateChannel.
     */
    private static long[] channelTime;

    private static long[] channelRateTime;

    private static long currentTime;

    /**
     * Multiplier applied to each frame's duration value when a sequence is set.
     */
    private static int defaultDelay = 40;

    /**
     * Sound index a channel is reserved for between startChannel and the queued start command
     * running; -1 when not reserved.
     */
    private static int[] channelOwner;

    /**
     * Set by commands 3 and 4, the fade-to-stop commands; while true the channel takes no further
     * queued commands.
     */
    private static boolean[] channelLooping;

    private static final int CHANNEL_COUNT = 8;

    private static final int DEFAULT_LEVEL = 50;

    /**
     * startChannel and updateChannels return early while this is false.
     */
    private static boolean rateEnabled = true;

    private static boolean paused = false;

    /**
     * Set by initSpriteTables; initSprite, drawSpriteLayer and resetTileCache do nothing until
     * then.
     */
    private static boolean spritesReady = false;

    /**
     * Number of layer slots initSpriteTables allocates; drawSpriteLayer with -1 draws this many.
     */
    private static int spriteCount = 5;

    private static int noSprite = -1;

    private static int noFrame = -1;

    private static int defaultFlags = 0;

    private static final int frameSize = 20;

    private static final int spriteSize = 50;

    /**
     * Percentage scale for layer drawing. When it is not 100 drawing runs inside effect 18 with
     * this value, and drawSpriteLayer divides the view size by it, e.g. 200 turns an 800-pixel
     * view into 400.
     */
    private static int baseRate = 100;

    /**
     * Transform flags passed to drawAnimFrame; getTransformIndex maps the values 0 to 7 to another
     * numbering.
     */
    protected int flags;

    protected SpriteMap sequence;

    /**
     * Index of the running sequence in the SpriteMap; -1 means none, and paint and advanceFrame
     * then do nothing.
     */
    protected int sequenceIndex;

    protected int frameIndex;

    /**
     * Time gathered in the current frame; advanceFrame takes whole frame durations out of it.
     */
    private int frameElapsed;

    private int frameTicks;

    /**
     * Loops left after the current pass: 0 finishes at the last frame, a positive value counts
     * down, a negative value repeats forever.
     */
    private int loopCount;

    private boolean finished;

    /**
     * Effect parameters used by paint; -1 disables each.
     */
    private int pendingSfx;

    private int pendingSound;

    /**
     * Palette paint selects while drawing; -1 keeps the active one.
     */
    protected int clipId;

    protected int posX;

    protected int posY;

    /**
     * A streamed sound's player is stopped at once; otherwise every channel holding the sound gets
     * command 3, which fades it to 0 over delay ms, after which updateChannel stops the channel.
     */
    static final void stopSoundChannels(int soundIndex, int delay) {
        if (enabled) {
            if (channelStreamed[soundIndex]) {
                try {
                    channelPlayers[soundIndex].stop();
                } catch (Exception e) {
                }
            } else {
                for (int ch = 0; ch < CHANNEL_COUNT; ch++) {
                    if (channelSoundIndex[ch] == soundIndex) {
                        // Clearing the ramp flag lets updateChannels take the stop command on its
                        // next pass even if an earlier ramp was still running.
                        channelPaused[ch] = false;
                        enqueueSimple(ch, 3, -1, delay);
                    }
                }
            }
        }
    }

    /**
     * stopChannel runs first so the old player is stopped and, if it was built on the spot,
     * closed. The prebuilt player from loadSound is used when present, otherwise one is built from
     * the stored bytes. With neither, the channel stays empty with state 0 and index -1; on
     * success it moves to state 1.
     */
    private static void loadChannelSound(int channel, int soundIndex) {
        stopChannel(channel);
        channelPlayer[channel] = soundPlayers[soundIndex];
        if (channelPlayer[channel] == null) {
            if (soundBytes[soundIndex] == null) {
                return;
            }
            javax.microedition.c.b.Y(channelStreamed[soundIndex]);
            ByteArrayInputStream stream = new ByteArrayInputStream(soundBytes[soundIndex]);
            GLLib.getMimeType(channelMediaSize[soundIndex]);
            channelPlayer[channel] = javax.microedition.c.b.l(stream);
        }
        if (channelPlayer[channel] != null) {
            channelState[channel] = 1;
            channelSoundIndex[channel] = soundIndex;
        }
    }

    /**
     * The level set is maxVolume × volume / 100, e.g. maxVolume 50 and volume 60 give 30. Any
     * exception is swallowed and channelVolume keeps its old value.
     */
    private static void applyChannelVolume(int channel, int volume) {
        if (enabled && channelPlayer[channel] != null) {
            try {
                if (channelPlayer[channel] != null) {
                    ((javax.microedition.c.a.b) ((javax.microedition.c.a_2) channelPlayer[channel])
                            .el("VolumeControl")).eB((maxVolume * volume * 100)
                                                            / 10000);
                    channelVolume[channel] = volume;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The argument is resolved through findChannel, which matches it against reservations and
     * loaded sound indices; the result says whether that player returns a TempoControl. The second
     * argument is not read.
     */
    private static boolean hasTempoControl(int channel, int extra) {
        if (!enabled) {
            return false;
        } else {
            int slot = findChannel(channel);
            if (slot == -1) {
                return false;
            }
            return (android.support.v4.a.n) ((javax.microedition.c.a_2) channelPlayer[slot])
                    .el("TempoControl") != null;
        }
    }

    /**
     * Tests bits of state[15]; a mask with several bits is true when any of them is set. 273 is
     * 256+16+1 and 290 is 256+32+2.
     */
    private static boolean hasFlag(int spriteIndex, int flagMask) {
        return (spriteState[spriteIndex][15] & flagMask) != 0;
    }

    /**
     * With flag 8, y counts from the bottom: map pixel height minus view height minus y, e.g. 960
     * - 480 - 100 = 380. Applying it twice returns the original y.
     */
    private static final int adjustOffsetY(int spriteIndex, int y) {
        return hasFlag(spriteIndex, 8) ? spriteState[spriteIndex][6]
                - tileMetrics[1] - y : y;
    }

    /**
     * Returns the channel a queued sound will play on, or -1 when the sound is streamed, disabled,
     * or no channel can be had.
     */
    private static int startChannel(int soundIndex, int loops, int volume,
            int priority, boolean looping, int extra) {
        if (!enabled || !enabled || !rateEnabled) {
            return -1;
        }
        javax.microedition.c.b.Y(channelStreamed[soundIndex]);
        // Streamed sounds play directly; a pending rate ramp for the sound is dropped and its
        // target rate is used instead of the default 100000.
        if (channelStreamed[soundIndex]) {
            if (loops == 0) {
                channelPlayers[soundIndex].eA(-1);
            } else {
                channelPlayers[soundIndex].eA(loops);
            }
            int rate = 100000;
            if (rateActive[soundIndex]) {
                rate = rateTarget[soundIndex];
                rateStart[soundIndex] = 0;
                rateTarget[soundIndex] = 0;
                rateDuration[soundIndex] = 0;
                rateStartTime[soundIndex] = 0L;
                rateActive[soundIndex] = false;
            }
            try {
                channelPlayers[soundIndex].C(volume, 15 - priority, rate);
            } catch (Exception e) {
            }
            return -1;
        } else {
            // A free channel is one with an empty queue and no live player or reservation.
            int channel = findFreeChannel();
            if (channel == -1) {
                // No free channel: look for one that may be taken over
                channel = -1;
                // The loop finds the channel with the largest priority number above the request's,
                // breaking ties by the earliest start time. Example: request 2, channel priorities
                // 1, 3, 5, 5 picks whichever of the two 5s started first; if none is above 2 the
                // request fails.
                int candidatePriority = priority;
                for (int ch = 0; ch < CHANNEL_COUNT; ch++) {
                    int p = channelPriority[ch];
                    if (candidatePriority < p) {
                        channel = ch;
                    } else {
                        if (candidatePriority != p
                                || candidatePriority <= priority) {
                            continue;
                        }
                        if (channel != -1) {
                            if (ch == -1) {
                                p = candidatePriority;
                            } else if (channelStartTime[channel] <= channelStartTime[ch]) {
                                p = candidatePriority;
                            } else {
                                channel = ch;
                                p = candidatePriority;
                            }
                        } else {
                            channel = ch;
                            p = candidatePriority;
                        }
                    }
                    candidatePriority = p;
                }
                if (channel == -1) {
                    return -1;
                }
            }
            // Reserving the channel makes isChannelReady report it busy, so findFreeChannel won't
            // hand it out before the queued start runs.
            channelOwner[channel] = soundIndex;
            if (soundIndex < 0) {
                return -1;
            }
            channelPriority[channel] = (byte) priority;
            channelPaused[channel] = false;
            // A player still reporting state 400 that is not already fading gets command 4, a 50
            // ms fade-to-stop, queued ahead of the new start.
            if (channelPlayer[channel] != null
                    && channelPlayer[channel].getState() == 400
                    && !channelLooping[channel]) {
                enqueueSimple(channel, 4, -1, 50);
            }
            // A channel that is already fading has its ramp restarted as command 4 from its
            // current level over 50 ms.
            if (channelLooping[channel]) {
                try {
                    setChannelState(4, channel, getChannelVolumeLevel(channel),
                            50);
                } catch (Exception e) {
                }
            }
            // Start command 2 carries sound index, priority, volume and loops; the last argument 0
            // means no fade-in. enqueueCommand drops it if a start is already queued for this
            // channel.
            enqueueFull(channel, 2, soundIndex, priority, volume, loops, -1, 0);
            channelFrame[channel] = volume;
            return channel;
        }
    }

    /**
     * At most 50 rectangles fit per sprite between resets of its count.
     */
    private static final void addRect(int spriteIndex, int left, int top,
            int right, int bottom) {
        // Slots are filled in order; drawSpriteLayer zeroes the count each frame for layers with
        // flag 128.
        int[] rect = spriteRects[spriteIndex][spriteRectCounts[spriteIndex]];
        rect[0] = left;
        rect[1] = top;
        rect[2] = right;
        rect[3] = bottom;
        spriteRectCounts[spriteIndex]++;
    }

    // Each channel owns 7 queue slots of 7 ints; a command already queued is not added twice.
    private static void enqueueCommand(int channel, int command, int arg1,
            int arg2, int arg3, int arg4, int arg5, int arg6) {
        if (!enabled)
            return;
        int head = queueHead[channel];
        int count = queueCount[channel];
        // tail is the slot after the newest entry, e.g. head 5 and count 3 give wrapIndex(8) = 1.
        int tail = wrapIndex(head + count);

        for (int i = 0; i < count; ) {
            // Walks from the newest entry back to the oldest; each channel's area starts at
            // channel × 49.
            int offset = wrapIndex(tail - i - 1) * 7 + channel * 7 * 7;
            if (queueData[offset] == command) {
                return;
            }
            i++;
        }

        int base = channel * 7 * 7 + tail * 7;
        queueData[base + 0] = command;
        queueData[base + 1] = arg1;
        queueData[base + 2] = arg2;
        queueData[base + 3] = arg3;
        queueData[base + 4] = arg4;
        queueData[base + 5] = arg5;
        queueData[base + 6] = arg6;
        queueCount[channel]++;
    }

    /**
     * Draws a SpriteMap frame into a layer's wrap-around buffer at map coordinates, splitting it
     * into up to four pieces where the buffer wraps and limiting each to the layer's dirty
     * rectangles unless skipRect is set. Nothing is drawn for unbuffered layers or when no dirty
     * rectangle exists.
     */
    private static void drawTileLayer(int layer, int spriteIndex, Object map,
            int unusedA, int frame, int x, int y, int extraX, int extraY,
            int flags, boolean skipRect) {
        if (!hasFlag(spriteIndex, 4)) {
            return;
        } else if (spriteRectCounts[spriteIndex] == 0 && !skipRect) {
            return;
        } else {
            int state[] = spriteState[spriteIndex];
            int xOff = ((SpriteMap) map).getPartOffsetX(frame);
            int yOff = ((SpriteMap) map).getPartOffsetY(frame);
            int partW = ((SpriteMap) map).getPartWidth(frame);
            int partH = ((SpriteMap) map).getPartHeight(frame);
            int effects = GLLib.effectFlags;
            // With effect bit 262144 set, the frame bounds are scaled by the effect-18 percentage,
            // e.g. offset 20 at 150 becomes 30.
            if ((262144 & effects) != 0) {
                int rate = GLLib.effectParams[18][1];
                xOff = xOff * rate / 100;
                yOff = yOff * rate / 100;
                partW = partW * rate / 100;
                partH = partH * rate / 100;
            }
            // Bit 1 mirrors horizontally: offset 3 and width 10 give -13. Bit 2 mirrors
            // vertically; bit 4 turns the part by swapping axes.
            if ((flags & 1) != 0) {
                xOff = -xOff - partW;
            }
            if ((flags & 2) != 0) {
                yOff = -yOff - partH;
            }
            if ((flags & 4) != 0) {
                int t = xOff;
                xOff = -yOff - partH;
                yOff = t;
                int swap = partW;
                partW = partH;
                partH = swap;
            }
            int adjustedY = adjustOffsetY(spriteIndex, y);
            int scrollX = state[13];
            int scrollY = state[14];
            int tileWidth = tileMetrics[2];
            int tileHeight = tileMetrics[5];
            // A non-negative remainder keeps the origin on the tile grid for negative scroll:
            // scroll -5 with 16-pixel tiles gives remainder 11 and origin -16.
            int det1 = scrollX % tileWidth;
            int det2 = scrollY % tileHeight;
            if (det1 < 0) {
                det1 += tileWidth;
            }
            if (det2 < 0) {
                det2 += tileHeight;
            }
            int tileScrollX = scrollX - det1;
            int tileScrollY = scrollY - det2;
            int localX = x - tileScrollX;
            int localY = adjustedY - tileScrollY;
            // For wrapping layers a negative origin is moved into range by adding the buffer size,
            // e.g. buffer 832 and origin -16 give 816.
            int wrappedX = hasFlag(spriteIndex, 273) && tileScrollX < 0
                    ? state[7] + tileScrollX % state[7] : tileScrollX;
            int wrappedY = hasFlag(spriteIndex, 290) && tileScrollY < 0
                    ? state[8] + tileScrollY % state[8] : tileScrollY;
            // bufferX and bufferY are where the view origin falls inside the buffer; bufferRightW
            // and bufferBottomH are the distances from there to the buffer's right and bottom
            // edges.
            int bufferX = wrappedX % state[7];
            int bufferY = wrappedY % state[8];
            int bufferRightW = state[7] - bufferX;
            int bufferBottomH = state[8] - bufferY;
            javax.microedition.b.s img = spriteTextures[spriteIndex][0];
            // The clip is saved so each piece can start from it and it can be restored at the end.
            int oldClipX = GLLib.getClipX(img, true);
            int oldClipY = GLLib.getClipY(img, true);
            int oldClipW = GLLib.getClipWidth(img, true);
            int oldClipH = GLLib.getClipHeight(img, true);
            // With skipRect the inner loop runs once with no rectangle, drawing without dirty-rect
            // clipping.
            int size = skipRect ? 1 : spriteRectCounts[spriteIndex];
            int oldSW = state[7];
            int oldSH = state[8];
            int savedWidth = SpriteMap.screenWidth;
            int savedHeight = SpriteMap.screenHeight;
            // SpriteMap's screen size is set to the buffer size while drawing and restored
            // afterwards.
            SpriteMap.screenWidth = oldSW;
            SpriteMap.screenHeight = oldSH;
            // Both outer loops run once.
            for (int jj = 0; jj <= 0;) {
                int ii = 0;
                for (; ii <= 0;) {
                    int left = localX + xOff;
                    int top = localY + yOff;
                    int right = localX + partW + xOff;
                    int bottom = localY + partH + yOff;
                    // Parts lying wholly outside the buffer are skipped.
                    if (left > oldSW || bottom < 0 || right < 0 || top > oldSH) {
                        ii++;
                        continue;
                    } else {
                        for (int kkk = size; --kkk >= 0;) {
                            int rRect[] = null;
                            if (!skipRect) {
                                rRect = spriteRects[spriteIndex][kkk];
                                // The rectangle's x is made relative to the buffer origin, adding
                                // the buffer width when it lies left of bufferX in the wrapped
                                // area; its y is handled the same way.
                                int rectX = rRect[0] - bufferX;
                                if (rRect[0] < bufferX) {
                                    rectX += state[7];
                                }
                                if (left < rectX + rRect[2] && right >= rectX) {
                                    int rectY = rRect[1] - bufferY;
                                    if (rRect[1] < bufferY) {
                                        rectY += state[8];
                                    }
                                    if (top >= rectY + rRect[3] || bottom < rectY) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                            // The piece before the horizontal wrap is drawn offset by bufferX, and
                            // its vertically wrapped part is drawn again shifted up by
                            // bufferBottomH into the top strip.
                            if (left < bufferRightW) {
                                if (top < bufferBottomH) {
                                    drawFramed(img, map, frame, flags, bufferX,
                                            bufferY, bufferRightW, bufferBottomH,
                                            bufferX + left - xOff,
                                            bufferY + top - yOff, extraX, extraY,
                                            0, oldClipX, oldClipY, oldClipW,
                                            oldClipH, rRect, skipRect);
                                }
                                if (bottom >= bufferBottomH && bufferY != 0) {
                                    drawFramed(img, map, frame, flags, bufferX, 0,
                                            bufferRightW, bufferY,
                                            bufferX + left - xOff,
                                            top - yOff - bufferBottomH, extraX,
                                            extraY, 0, oldClipX, oldClipY,
                                            oldClipW, oldClipH, rRect, skipRect);
                                }
                            }
                            // Nothing wraps horizontally when the part ends before the right edge
                            // or the origin is at buffer column 0.
                            if (right < bufferRightW || bufferX == 0) {
                                continue;
                            }
                            if (top < bufferBottomH) {
                                drawFramed(img, map, frame, flags, 0, bufferY,
                                        bufferX, bufferBottomH,
                                        left - xOff - bufferRightW,
                                        bufferY + top - yOff, extraX, extraY, 0,
                                        oldClipX, oldClipY, oldClipW, oldClipH,
                                        rRect, skipRect);
                            }
                            if (bottom >= bufferBottomH && bufferY != 0) {
                                drawFramed(img, map, frame, flags, 0, 0, bufferX,
                                        bufferY, left - xOff - bufferRightW,
                                        top - yOff - bufferBottomH, extraX,
                                        extraY, 0, oldClipX, oldClipY, oldClipW,
                                        oldClipH, rRect, skipRect);
                            }
                        }
                        ii++;
                        continue;
                    }
                }
                jj++;
            }
            // Restores the clip and SpriteMap screen size changed above.
            GLLib.setClip(img, oldClipX, oldClipY, oldClipW, oldClipH, true);
            SpriteMap.screenWidth = savedWidth;
            SpriteMap.screenHeight = savedHeight;
        }
    }

    private static void setFlagBit(int spriteIndex, int bit, boolean set) {
        if (set) {
            spriteState[spriteIndex][15] |= bit;
        } else {
            spriteState[spriteIndex][15] &= ~bit;
        }
    }

    /**
     * Buffered layers take the frame into their buffer through drawTileLayer; other layers draw it
     * straight to GLLib.graphics at map position minus scroll, with the bottom-up y of flag 8.
     * Effect 18 wraps the draw when baseRate is not 100.
     */
    public static final void renderSprite(int spriteIndex, SpriteMap map,
            int frame, int x, int y, int extra, boolean skipRect) {
        if (baseRate != 100) {
            GLLib.beginEffect(18, false);
            GLLib.effectParams[18][1] = baseRate;
            GLLib.setEffectsActive(true);
        }
        if (hasFlag(spriteIndex, 4)) {
            drawTileLayer(0, spriteIndex, map, 0, frame, x, y, 0, 0, 0, false);
        } else {
            map.drawFrame(GLLib.graphics, frame, x - spriteState[spriteIndex][13], y
                    - (hasFlag(spriteIndex, 8) ? spriteState[spriteIndex][6]
                       - tileMetrics[1]
                       - spriteState[spriteIndex][14]
                               : spriteState[spriteIndex][14]), 0);
        }
        if (baseRate != 100) {
            GLLib.setEffectsActive(false);
            GLLib.endEffect(18, false);
        }
    }

    /**
     * Sets up a layer from a header of two shorts (width and height in tiles), the tile array and
     * the optional flag array. Every call gives the layer fresh state arrays and replaces its
     * renderer.
     */
    public static void initSprite(int spriteIndex, byte[] header,
            byte[] frames0, byte[] frames1, SpriteMap map, boolean flag,
            int reserved1, int reserved2, int reserved3) {
        if (!spritesReady) {
            return;
        }
        if (spritesReady) {
            spriteState[spriteIndex] = new int[20];
            spriteFrameData[spriteIndex] = new byte[2][];
            spriteRenderers[spriteIndex] = null;
        }
        spriteState[spriteIndex][18] = 0;
        spriteState[spriteIndex][19] = 0;
        spriteState[spriteIndex][18] = tileMetrics[0];
        spriteState[spriteIndex][19] = tileMetrics[1];
        spriteFrameData[spriteIndex][0] = frames0;
        spriteFrameData[spriteIndex][1] = frames1;
        spriteState[spriteIndex][2] = GLLib.readShort(header, 0);
        spriteState[spriteIndex][3] = GLLib.readShort(header, 2);
        // Map size in pixels, e.g. 100 by 30 tiles of 16 pixels gives 1600 by 480.
        spriteState[spriteIndex][5] = spriteState[spriteIndex][2]
                * tileMetrics[2];
        spriteState[spriteIndex][6] = spriteState[spriteIndex][3]
                * tileMetrics[5];
        spriteRenderers[spriteIndex] = map;
        if (spriteIndex >= 0) {
            int baseW = tileMetrics[0];
            int baseH = tileMetrics[1];
            if (spriteIndex >= 0) {
                baseW = spriteState[spriteIndex][18];
                baseH = spriteState[spriteIndex][19];
            }
            // Buffer size is the view size rounded down to whole tiles plus one tile, with another
            // tile added if the margin is under one tile: view 800 gives 816, view 810 gives 800 +
            // 16 = 816, margin 6, so 832.
            spriteState[spriteIndex][7] = (baseW & ~tileMetrics[4])
                    + tileMetrics[2] * 1;
            spriteState[spriteIndex][8] = (baseH & ~tileMetrics[7])
                    + tileMetrics[5] * 1;
            if (spriteState[spriteIndex][7] - tileMetrics[0] < tileMetrics[2]) {
                spriteState[spriteIndex][7] += tileMetrics[2];
            }
            if (spriteState[spriteIndex][8] - tileMetrics[1] < tileMetrics[5]) {
                spriteState[spriteIndex][8] += tileMetrics[5];
            }
            if (spriteIndex == spriteIndex) {
                // The buffer image is rebuilt only when missing or of a different size.
                if (spriteImages[spriteIndex][0] == null
                        || spriteImages[spriteIndex][0].image.getWidth() != spriteState[spriteIndex][7]
                        || spriteImages[spriteIndex][0].image.getHeight() != spriteState[spriteIndex][8]) {
                    createSpriteBuffer(spriteIndex);
                }
                // Flag 64 then flag 4 mark the layer as buffered, and with 64 set flag 128 turns
                // on dirty-rect recording.
                setFlagBit(spriteIndex, 64, true);
            } else {
                spriteImages[spriteIndex][0] = spriteImages[spriteIndex][0];
                spriteTextures[spriteIndex][0] = spriteTextures[spriteIndex][0];
            }
            setFlagBit(spriteIndex, 4, true);
            if (hasFlag(spriteIndex, 64)) {
                setFlagBit(spriteIndex, 128, true);
            }
        }
        // Cached ranges of -1 make the first drawSpriteLayer call redraw every visible tile.
        spriteState[spriteIndex][9] = -1;
        spriteState[spriteIndex][10] = -1;
        spriteState[spriteIndex][11] = -1;
        spriteState[spriteIndex][12] = -1;
        spriteState[spriteIndex][0] = 1;
        spriteState[spriteIndex][1] = 1;
        spriteState[spriteIndex][13] = 0;
        spriteState[spriteIndex][14] = 0;
        spriteState[spriteIndex][16] = 0;
        spriteState[spriteIndex][17] = 0;
        // Columns wrap by default; row wrapping, both scroll clamps and bottom-up y start off.
        setFlagBit(spriteIndex, 1, true);
        setFlagBit(spriteIndex, 16, false);
        setFlagBit(spriteIndex, 2, false);
        setFlagBit(spriteIndex, 32, false);
        setFlagBit(spriteIndex, 8, false);
    }

    /**
     * When the queue is empty nothing is copied and out keeps old values, so callers must test
     * out[7] before reading a command.
     */
    private static void dequeueCommand(int channel, int out[]) {
        out[7] = queueCount[channel];
        if (queueCount[channel] > 0) {
            int offset = queueHead[channel] * 7 + channel * 7 * 7;
            System.arraycopy(queueData, offset, out, 0, 7);
            queueHead[channel] = wrapIndex(queueHead[channel] + 1);
            queueCount[channel]--;
        }
    }

    /**
     * Reads entry soundIndex from the named pack, records its MIME value, builds a player from the
     * bytes and then drops them, so afterwards the sound is held only by soundPlayers.
     */
    static void loadSound(String name, int soundIndex, boolean streamed,
            int unused) {
        if (enabled && soundIndex >= 0) {
            GLLib.openPack(name);
            byte[] data = GLLib.readPackEntry(soundIndex);
            int mediaSize = GLLib.lastMimeType;
            if (enabled && data != null && data.length > 0) {
                soundBytes[soundIndex] = data;
                channelMediaSize[soundIndex] = mediaSize;
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        soundBytes[soundIndex]);
                GLLib.getMimeType(channelMediaSize[soundIndex]);
                soundPlayers[soundIndex] = javax.microedition.c.b.l(stream);
                soundPlayers[soundIndex].rt();
                soundBytes[soundIndex] = null;
            }
        }
    }

    /**
     * Draws the whole layer buffer shifted so (srcX, srcY) lands on (destX, destY), relying on the
     * clip to keep only width × height. Nothing is drawn when that rectangle misses the saved
     * clip. clipRect narrows the clip, so callers reset it before each call.
     */
    private static void drawClipped(javax.microedition.b.s img, int spriteIndex,
            int srcX, int srcY, int width, int height,
            int destX, int destY, int clipX, int clipY, int clipW, int clipH) {
        if (destX <= clipX + clipW && destY <= clipY + clipH
                && destX + width >= clipX
                && destY + height >= clipY) {
            GLLib.clipRect(img, destX, destY, width, height, true);
            GLLib.drawImage(img, spriteImages[spriteIndex][0], destX - srcX,
                    destY - srcY, 20, true);
        }
    }

    /**
     * Starts from the saved clip, narrows it to the buffer piece and, unless skipRect, to the
     * dirty rectangle, then draws by mode: 0 a SpriteMap frame, 5 an int pixel array, 4 a
     * RasterImage, 1 a filled rectangle, 2 an outline, 3 a direct rectangle. map must match the
     * mode's type.
     */
    private static void drawFramed(javax.microedition.b.s img, Object map,
            int frame, int flags, int clipX, int clipY, int clipW, int clipH,
            int drawX, int drawY, int width, int height, int mode,
            int savedClipX, int savedClipY, int savedClipW, int savedClipH,
            int rRect[], boolean skipRect) {
        GLLib.setClip(img, savedClipX, savedClipY, savedClipW, savedClipH, true);
        GLLib.clipRect(img, clipX, clipY, clipW, clipH, true);
        if (!skipRect) {
            GLLib.clipRect(img, rRect[0], rRect[1], rRect[2],
                    rRect[3], true);
        }
        if (mode == 0) {
            ((SpriteMap) map).drawFrame(img, frame, drawX, drawY, flags);
        } else if (mode == 5) {
            GLLib.drawRGB(img, (int[]) map, 0, width, drawX,
                    drawY, width, height, true, false, flags,
                    -1, true);
        } else if (mode == 4) {
            GLLib.drawImage(img, (RasterImage) map, drawX,
                    drawY, 20, true);
        } else if (mode == 1) {
            GLLib.fillRect(img, drawX, drawY, width, height, true);
        } else if (mode == 2) {
            GLLib.drawRect(img, drawX, drawY, width, height, true);
        } else if (mode == 3) {
            GLLib.drawRectDirect(img, drawX, drawY, width, height);
        }
    }

    // Wraps a queue slot index into the range 0..6.
    private static final int wrapIndex(int index) {
        while (index >= 7) index -= 7;
        while (index < 0) index += 7;
        return index;
    }

    /**
     * Allocates eight-entry channel arrays and 70-entry sound arrays on the first call only; later
     * calls change nothing.
     */
    static void initialize(int unused) {
        if (!initialized) {
            channelPlayer = new javax.microedition.c.c[8];
            soundPlayers = new javax.microedition.c.c[10 * 7];
            channelFrame = new int[8];
            channelSoundIndex = new int[8];
            channelLoops = new int[8];
            channelState = new int[8];
            channelVolume = new int[8];
            channelPan = new int[8];
            // channelPan starts at 1 for every channel.
            GLLib.fillArray(channelPan, 1);
            // 8 channels × 7 slots × 7 ints = 392 queue ints.
            queueData = new int[8 * 7 * 7];
            queueHead = new int[8];
            queueCount = new int[8];
            channelPriority = new byte[8];
            commandBuffer = new int[8];
            // Four ints per channel for each ramp, indexed by channel << 2.
            pendingCommand = new int[8 << 2];
            pendingRateCommand = new int[8 << 2];
            pendingVolumeCommand = new int[8 << 2];
            channelEnded = new boolean[8];
            channelPaused = new boolean[8];
            channelFlag = new boolean[8];
            channelTime = new long[8];
            channelRateTime = new long[8];
            channelLooping = new boolean[8];
            channelOwner = new int[8];
            channelStreamed = new boolean[10 * 7];
            rateLevels = new int[10 * 7];
            rateStart = new int[10 * 7];
            rateTarget = new int[10 * 7];
            rateDuration = new int[10 * 7];
            rateStartTime = new long[10 * 7];
            rateActive = new boolean[10 * 7];
            channelPlayers = new javax.microedition.c.c[10 * 7];
            javax.microedition.c.b.ez(10);
            // No channel starts reserved.
            GLLib.fillArray(channelOwner, -1);
            for (int ch = 0; ch < 8; ch++) {
                pendingCommand[ch << 2] = 0;
                pendingRateCommand[ch << 2] = 0;
                channelEnded[ch] = false;
            }
            tickAccumulator = 0;
            for (int ch = 0; ch < 8; ch++) {
                channelSoundIndex[ch] = -1;
                queueHead[ch] = 0;
                queueCount[ch] = 0;
            }
            playerCount = 10 * 7;
            soundBytes = new byte[10 * 7][];
            channelMediaSize = new int[playerCount];
            channelStartTime = new long[8];
            maxVolume = 100;
            enabled = true;
            initialized = true;
        }
    }

    /**
     * Null checks let this run before initialize; it is true when raw bytes or a prebuilt player
     * exist for the index.
     */
    static boolean hasSoundData(int soundIndex) {
        return (soundBytes != null && soundIndex < soundBytes.length && soundBytes[soundIndex] != null)
                || (soundPlayers != null && soundIndex < soundPlayers.length && soundPlayers[soundIndex] != null);
    }

    /**
     * Resets the master volume to 100 and applies each channel's stored volume again, stopping at
     * the first exception.
     */
    static void resetVolumes(int unused) {
        if (!enabled || !enabled) {
            return;
        }
        maxVolume = 100;
        for (int ch = 0; ch < 8; ch++) {
            try {
                applyChannelVolume(ch, channelVolume[ch]);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Inverts applyChannelVolume: level × 100 / maxVolume, e.g. level 30 with maxVolume 50 gives
     * 60. Any exception, including a missing player, gives 0.
     */
    private static int getChannelVolumeLevel(int channel) {
        if (!enabled) {
            return 0;
        }
        try {
            if (channelPlayer[channel] == null) {
            }
            return ((javax.microedition.c.a.b) ((javax.microedition.c.a_2) channelPlayer[channel])
                    .el("VolumeControl")).getLevel()
                    * 100 * 100
                    / (maxVolume * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first channel reserved for owner, or the first playing that sound index that
     * isChannelReady accepts; exceptions skip a channel.
     */
    private static int findChannel(int owner) {
        for (int ch = 0; ch < 8; ch++) {
            try {
                if (channelOwner[ch] == owner) {
                    return ch;
                } else if (channelSoundIndex[ch] == owner
                        && isChannelReady(ch, true)) {
                    return ch;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * True while the sound is reserved on a channel or playing on a ready one.
     */
    protected static boolean isPlaying(int soundIndex) {
        return enabled && findChannel(soundIndex) != -1;
    }

    /**
     * Players built on the spot are closed; prebuilt players from soundPlayers are only stopped so
     * they can be reused.
     */
    private static void stopChannel(int channel) {
        if (enabled) {
            if (channelPlayer[channel] != null) {
                channelPlayer[channel].stop();
                int soundIdx = channelSoundIndex[channel];
                if (soundIdx < 0 || soundPlayers[soundIdx] == null) {
                    channelPlayer[channel].close();
                }
                channelPlayer[channel] = null;
            }
            channelState[channel] = 0;
            channelSoundIndex[channel] = -1;
        }
    }

    /**
     * Queues a stop for every sound index, then runs one update pass so the queued stops start at
     * once.
     */
    private static void stopAllSounds(int delay) {
        if (enabled) {
            for (int sound = 0; sound < playerCount; sound++) {
                stopSoundChannels(sound, delay);
            }
            updateChannels();
        }
    }

    /**
     * Resolves the slot through findChannel and returns the player's ru() value, or -1 when
     * disabled, not found or on an exception.
     */
    private static long getChannelTime(int channel) {
        if (!enabled) {
            return -1L;
        }
        int slot = findChannel(channel);
        if (slot == -1) {
            return -1L;
        }
        try {
            return channelPlayer[slot].ru();
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Returns the TempoControl value of the slot found by findChannel, or -1 when there is no
     * slot, no control or an exception.
     */
    private static int getChannelTempo(int channel) {
        if (!enabled) {
            return -1;
        }
        int slot = findChannel(channel);
        if (slot == -1) {
            return -1;
        }
        try {
            android.support.v4.a.n tempoControl = (android.support.v4.a.n) ((javax.microedition.c.a_2) channelPlayer[slot])
                    .el("TempoControl");
            if (tempoControl != null) {
                return tempoControl.n();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Wide reads take two bytes at pos × 2 as an unsigned 16-bit value, so pos 5 reads bytes 10
     * and 11; otherwise one unsigned byte at pos.
     */
    private static int readTileByte(int spriteIndex, int frameSlot, int pos,
            boolean wide) {
        if (wide) {
            return GLLib.readShort(spriteFrameData[spriteIndex][frameSlot], pos << 1)
                    & 0xFFFF;
        }
        return spriteFrameData[spriteIndex][frameSlot][pos] & 0xFF;
    }

    /**
     * Only the delay or value reaches the queue, in arg6; every other argument is -1.
     */
    private static final void enqueueSimple(int channel, int command,
            int unused, int value) {
        enqueueFull(channel, command, -1, -1, -1, -1, -1, value);
    }

    private static void enqueueFull(int channel, int command, int arg1,
            int arg2, int arg3, int arg4, int arg5, int arg6) {
        enqueueCommand(channel, command, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Brings a layer up to date and copies it to the target. Spriteindex -1 draws every layer in
     * order.
     */
    public static void drawSpriteLayer(javax.microedition.b.s tex, int viewW,
            int viewH, int spriteIndex) {
        if (!spritesReady)
            return;
        int[] tileMetrics = Sprite.tileMetrics;
        if (spriteIndex == -1) {
            for (int i = 0; i < spriteCount; i++) {
                drawSpriteLayer(tex, viewW, viewH, i);
            }
            return;
        }

        // View size divided by the baseRate percentage; a zero result falls back to the shared
        // view size.
        int scaleW = spriteState[spriteIndex][18] * 100 / baseRate;
        int scaleH = spriteState[spriteIndex][19] * 100 / baseRate;
        if (scaleW == 0) {
            spriteState[spriteIndex][18] = tileMetrics[0];
            scaleW = spriteState[spriteIndex][18];
        }
        if (scaleH == 0) {
            spriteState[spriteIndex][19] = tileMetrics[1];
            scaleH = spriteState[spriteIndex][19];
        }
        int[] state = spriteState[spriteIndex];
        if (state[0] != 1 || state[1] != 1)
            return;

        // Draw position is the scroll plus the extra offset.
        int xPos = state[13] + state[16];
        int yPos = state[14] + state[17];
        if (hasFlag(spriteIndex, 4)) {
            int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
            if (tex != null) {
                clipX = GLLib.getClipX(tex, true);
                clipY = GLLib.getClipY(tex, true);
                clipW = GLLib.getClipWidth(tex, true);
                clipH = GLLib.getClipHeight(tex, true);
            }
            // Dirty rectangles are collected afresh on each frame.
            if (hasFlag(spriteIndex, 128)) {
                spriteRectCounts[spriteIndex] = 0;
            }
            // Visible tile range from the shifts, e.g. x 100 and view 800 with shift 4 give
            // columns 6 to 56.
            int px0 = xPos >> tileMetrics[3];
            int py0 = yPos >> tileMetrics[6];
            int px1 = tileMetrics[0] + xPos >> tileMetrics[3];
            int py1 = tileMetrics[1] + yPos >> tileMetrics[6];
            // Rows that scrolled into view since the last redraw of the buffer
            int newRowEnd, newRowStart;
            // Picks the rows that scrolled in: none if unchanged; rows above the old top when
            // scrolling up; all rows when there is no overlap; otherwise rows below the old
            // bottom. Example: old 10 to 40, new 12 to 42 gives rows 41 to 42.
            if (state[10] == py0 && state[12] == py1) {
                newRowEnd = 0;
                newRowStart = 0;
            } else if (state[10] >= py0 && state[12] >= py1) {
                if (state[10] > py1) {
                    newRowEnd = py1;
                    newRowStart = py0;
                } else {
                    newRowEnd = state[10] - 1;
                    newRowStart = py0;
                }
            } else if (state[12] < py0) {
                newRowEnd = py1;
                newRowStart = py0;
            } else {
                newRowStart = state[12] + 1;
                newRowEnd = py1;
            }
            if (state[9] != px0 || state[11] != px1) {
                int newColEnd, newColStart;
                if (state[9] >= px0 && state[11] >= px1) {
                    if (state[9] > px1) {
                        newColEnd = px1;
                        newColStart = px0;
                    } else {
                        newColEnd = state[9] - 1;
                        newColStart = px0;
                    }
                } else if (state[11] < px0) {
                    newColEnd = px1;
                    newColStart = px0;
                } else {
                    newColStart = state[11] + 1;
                    newColEnd = px1;
                }
                // New columns are drawn only over rows the row pass below will not redraw,
                // skipping the new rows at the top or trimming them at the bottom. Counts are last
                // minus first, because drawTiledRegion draws count + 1 tiles.
                int rowCount = py1 - py0;
                int firstRow;
                if (state[10] == py0 && state[12] == py1) {
                    firstRow = py0;
                } else if (state[10] >= py0 && state[12] >= py1) {
                    rowCount -= newRowEnd - newRowStart + 1;
                    firstRow = py0 + (newRowEnd - newRowStart + 1);
                } else {
                    rowCount -= newRowEnd - newRowStart + 1;
                    firstRow = py0;
                }
                if (rowCount >= 0) {
                    drawTiledRegion(spriteTextures[spriteIndex][0], spriteIndex,
                            newColStart, firstRow, newColEnd - newColStart,
                            rowCount, 0, 0);
                }
                // The cache is updated so the next frame diffs against this one.
                state[9] = px0;
                state[11] = px1;
            }
            if (state[10] != py0 || state[12] != py1) {
                drawTiledRegion(spriteTextures[spriteIndex][0], spriteIndex,
                        px0, newRowStart, px1 - px0, newRowEnd - newRowStart,
                        0, 0);
                state[10] = py0;
                state[12] = py1;
            }
            if (tex != null) {
                // Without wrapping, the position is clamped to the map and the destination moves
                // by the clamped amount, e.g. x -20 moves the destination 20 right and uses x 0.
                // With wrapping, the buffer width is added until x is not negative.
                if (!hasFlag(spriteIndex, 273)) {
                    if (xPos < 0) {
                        viewW -= xPos;
                        xPos = 0;
                    } else if (xPos > state[5] - scaleW) {
                        viewW -= xPos - (state[5] - scaleW);
                        xPos = state[5] - scaleW;
                    }
                } else {
                    while (xPos < 0) xPos += state[7];
                }
                if (!hasFlag(spriteIndex, 290)) {
                    if (yPos < 0) {
                        viewH -= yPos;
                        yPos = 0;
                    } else if (yPos > state[6] - scaleH) {
                        viewH -= yPos - (state[6] - scaleH);
                        yPos = state[6] - scaleH;
                    }
                } else {
                    while (yPos < 0) yPos += state[8];
                }
                // When the end offset wraps past the start, the view crosses the buffer seam and
                // is copied in pieces. Example: buffer 816, x 700, width 800 gives start 700 and
                // end 684, so 116 pixels from 700 and then 684 pixels from 0.
                int rxStart = xPos % state[7];
                int ryStart = yPos % state[8];
                int rxEnd = (xPos + scaleW) % state[7];
                int ryEnd = (yPos + scaleH) % state[8];
                GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
                if (rxEnd > rxStart) {
                    if (ryEnd > ryStart) {
                        drawClipped(tex, spriteIndex, rxStart, ryStart,
                                scaleW, scaleH, viewW + 0, viewH + 0,
                                clipX, clipY, clipW, clipH);
                    } else {
                        drawClipped(tex, spriteIndex, rxStart, ryStart,
                                scaleW, scaleH - ryEnd, viewW + 0, viewH + 0,
                                clipX, clipY, clipW, clipH);
                        GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
                        drawClipped(tex, spriteIndex, rxStart, 0,
                                scaleW, ryEnd, viewW + 0,
                                scaleH - ryEnd + viewH, clipX, clipY, clipW,
                                clipH);
                    }
                } else if (ryEnd > ryStart) {
                    drawClipped(tex, spriteIndex, rxStart, ryStart,
                            scaleW - rxEnd, scaleH, viewW + 0, viewH + 0,
                            clipX, clipY, clipW, clipH);
                    GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
                    drawClipped(tex, spriteIndex, 0, ryStart, rxEnd,
                            scaleH, scaleW - rxEnd + viewW, viewH + 0,
                            clipX, clipY, clipW, clipH);
                } else {
                    drawClipped(tex, spriteIndex, rxStart, ryStart,
                            scaleW - rxEnd, scaleH - ryEnd, viewW + 0,
                            viewH + 0, clipX, clipY, clipW, clipH);
                    GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
                    drawClipped(tex, spriteIndex, rxStart, 0,
                            scaleW - rxEnd, ryEnd, viewW + 0,
                            scaleH - ryEnd + viewH, clipX, clipY, clipW, clipH);
                    GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
                    drawClipped(tex, spriteIndex, 0, ryStart, rxEnd,
                            scaleH - ryEnd, scaleW - rxEnd + viewW,
                            viewH + 0, clipX, clipY, clipW, clipH);
                    GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
                    drawClipped(tex, spriteIndex, 0, 0, rxEnd, ryEnd,
                            scaleW - rxEnd + viewW, scaleH - ryEnd + viewH,
                            clipX, clipY, clipW, clipH);
                }
                GLLib.setClip(tex, clipX, clipY, clipW, clipH, true);
            }
        } else if (tex != null) {
            // Unbuffered layers draw tiles straight to the target, counting columns by rounding
            // the view up: 800 / 16 gives 50, 810 gives 51. The destination starts at (px0 << 4) -
            // x, e.g. x 100 gives -4, so the partial first tile lines up.
            int px0 = xPos >> tileMetrics[3];
            int py0 = yPos >> tileMetrics[6];
            int px1 = scaleW >> tileMetrics[3];
            if (px1 << tileMetrics[3] < scaleW) {
                px1++;
            }
            int py1 = scaleH >> tileMetrics[6];
            if (py1 << tileMetrics[6] < scaleH) {
                py1++;
            }
            drawTiledRegion(tex, spriteIndex, px0, py0, px1, py1,
                            (px0 << tileMetrics[3]) - xPos + viewW,
                            (py0 << tileMetrics[6]) - yPos + viewH);
        }
    }

    /**
     * Uses the channel index directly and returns the RateControl value, or -1.
     */
    private static int getChannelRate(int channel) {
        if (!enabled || channel == -1) {
            return -1;
        }
        try {
            javax.microedition.c.a.a_2 rateControl = (javax.microedition.c.a.a_2) ((javax.microedition.c.a_2) channelPlayer[channel])
                    .el("RateControl");
            if (rateControl != null) {
                return rateControl.rv();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    private static void updateChannel(int channel) {
        // A negative total defers the update. Since the total is reset on each call, elapsed is
        // the current frame delta for each channel.
        if ((tickAccumulator += GLLib.frameDelta) < 0) {
            return;
        }
        int elapsed = tickAccumulator;
        tickAccumulator = 0;
        long channelTimeNow = getChannelTime(channel);
        if (channelTimeNow >= 0L && channelTimeNow <= elapsed * 1000) {
            channelEnded[channel] = true;
        }
        int base = channel << 2;
        int cmd = pendingCommand[base];
        try {
            isChannelReady(channel, true);
        } catch (Exception e) {
            return;
        }
        // Commands other than 0 and 1 are volume ramps. The level follows start + (target - start)
        // × elapsed / duration, e.g. 100 to 0 over 500 ms is 50 after 250 ms, and is held at the
        // target once it would pass it.
        if (cmd != 0 && cmd != 1) {
            boolean descending = pendingCommand[base + 3] >= pendingCommand[base + 1];
            int target = pendingCommand[base + 1];
            int start = pendingCommand[base + 3];
            int outVal;
            try {
                int level = getChannelVolumeLevel(channel);
                currentTime = GLLib.getTime();
                int duration = pendingCommand[base + 2];
                if (duration == 0) {
                    outVal = target;
                } else {
                    // A fade-to-stop on an audio/x-wav sound steps down 2 levels per update
                    // instead of following the time line.
                    if (cmd == 3 && GLLib.getMimeType(channelMediaSize[channelSoundIndex[channel]]).compareTo("audio/x-wav") == 0) {
                        outVal = level - 2;
                    } else {
                        outVal = (int) ((target - start) * (currentTime - channelTime[channel]) / duration + (long) start);
                    }
                    if ((descending && outVal < target) || (!descending && outVal > target)) {
                        channelVolume[channel] = target;
                        outVal = target;
                    }
                }
            } catch (Exception e) {
                channelVolume[channel] = target;
                outVal = target;
            }
            applyChannelVolume(channel, outVal);
            // Command 7 restarts a paused player and replaces the ramp with command 2 toward the
            // stored level, so resuming becomes a fade-in.
            if (cmd == 7) {
                if (channelState[channel] == 3) {
                    try {
                        if (channelState[channel] == 3 && channelPlayer[channel] != null) {
                            channelPlayer[channel].start();
                            channelState[channel] = 2;
                        }
                    } catch (Exception e) {
                    }
                }
                int pos = pendingCommand[base + 1];
                int pos2 = pendingCommand[base + 2];
                if (enabled) {
                    setChannelState(2, channel, pos, pos2);
                    channelFrame[channel] = pos;
                }
            }
            // At the target, command 2 marks the channel playing, 3 and 4 stop and free it, and 5
            // stops the player but keeps it as paused. The ramp is then cleared so the channel
            // takes queued commands again.
            if ((descending && outVal <= target) || (!descending && outVal >= target)) {
                switch (cmd) {
                    case 2:
                        channelState[channel] = 2;
                        break;
                    case 3:
                    case 4:
                        try {
                            if (channelPlayer[channel] != null) {
                                stopChannel(channel);
                                channelPan[channel] = 1;
                                channelState[channel] = 1;
                                channelStartTime[channel] = 0L;
                            }
                            channelLooping[channel] = false;
                        } catch (Exception e) {
                        }
                        break;
                    case 5:
                        try {
                            if (channelPlayer[channel] != null) {
                                channelPlayer[channel].stop();
                                channelState[channel] = 3;
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                setChannelState(0, channel, 0, 0);
                channelPaused[channel] = false;
            }
        }
        int rateCmd = pendingRateCommand[base];
        // The tempo moves toward its target by step-per-second × elapsed / 1000, at least 1, e.g.
        // 2000 per second over 40 ms moves 80. Within 500 of the target, or with no tempo, the
        // command becomes 1, holding; an exception resets it to 0.
        if (rateCmd != 0 && rateCmd != 1) {
            int rateTargetV = pendingRateCommand[base + 1];
            int rateCur = -1;
            try {
                rateCur = getChannelTempo(channel);
                int dRate;
                if (1 > pendingRateCommand[base + 2] * elapsed / 1000) {
                    dRate = 1;
                } else {
                    dRate = pendingRateCommand[base + 2] * elapsed / 1000;
                }
                if (rateCur < rateTargetV) {
                    if (rateTargetV < rateCur + dRate) {
                        rateCur = rateTargetV;
                    } else {
                        rateCur += dRate;
                    }
                } else if (rateTargetV > rateCur - dRate) {
                    rateCur = rateTargetV;
                } else {
                    rateCur -= dRate;
                }
                hasTempoControl(channel, rateCur);
            } catch (Exception e) {
                setQueueSlot(0, channel, 0, 0);
            }
            int delta = rateCur - rateTargetV;
            if (rateCur < 0 || (delta < 0 ? -delta : delta) < 500) {
                setQueueSlot(1, channel, 0, 0);
            }
        } else if (channelEnded[channel] && rateCmd == 1) {
            try {
                int rateTargetV = pendingRateCommand[base + 1];
                int tempo = getChannelTempo(channel);
                int delta = tempo - rateTargetV;
                if ((delta < 0 ? -delta : delta) >= 500) {
                    hasTempoControl(channel, rateTargetV);
                }
            } catch (Exception e) {
            }
        }
        int volCmd = pendingVolumeCommand[base];
        // The RateControl ramp interpolates the same way from channelRateTime. When it finishes,
        // the command is cleared and the current rate, or 100000 if unknown, becomes the start of
        // the next ramp.
        if (volCmd != 0 && volCmd != 1) {
            boolean descending = pendingVolumeCommand[base + 3] >= pendingVolumeCommand[base + 1];
            int target = pendingVolumeCommand[base + 1];
            int start = pendingVolumeCommand[base + 3];
            int rateOut;
            try {
                getChannelRate(channel);
                currentTime = GLLib.getTime();
                int duration = pendingVolumeCommand[base + 2];
                int value = duration == 0 ? target
                        : (int) (start + (target - start) * (currentTime - channelRateTime[channel]) / duration);
                rateOut = (descending && value < target) || (!descending && value > target) ? target : value;
            } catch (Exception e) {
                rateOut = target;
            }
            if (channelPlayer[channel] != null) {
                javax.microedition.c.a.a_2 rateCtl = (javax.microedition.c.a.a_2) ((javax.microedition.c.a_2) channelPlayer[channel])
                        .el("RateControl");
                if (rateCtl != null) {
                    rateCtl.eC(rateOut);
                }
            }
            if ((descending && rateOut <= target) || (!descending && rateOut >= target)) {
                int slot = channel << 2;
                pendingVolumeCommand[slot] = 0;
                pendingVolumeCommand[slot + 1] = 0;
                pendingVolumeCommand[slot + 2] = 0;
                pendingVolumeCommand[slot + 3] = getChannelRate(channel) != -1 ? getChannelRate(channel) : 100000;
                channelRateTime[channel] = GLLib.getTime();
                channelFlag[channel] = true;
                channelFlag[channel] = false;
            }
        }
        channelEnded[channel] = false;
    }

    /**
     * The buffer is sized by state[7] and state[8]; failures are swallowed, leaving the previous
     * image in place.
     */
    private static void createSpriteBuffer(int spriteIndex) {
        try {
            spriteImages[spriteIndex][0] = RasterImage
                    .createImage(spriteState[spriteIndex][7],
                            spriteState[spriteIndex][8]);
            spriteTextures[spriteIndex][0] = spriteImages[spriteIndex][0].image.cU();
        } catch (Exception e) {
        }
    }

    /**
     * Cached ranges of -1 make the next drawSpriteLayer call redraw every visible tile of the
     * layer.
     */
    public static void resetTileCache(int spriteIndex) {
        if (spritesReady) {
            spriteState[spriteIndex][9] = -1;
            spriteState[spriteIndex][10] = -1;
            spriteState[spriteIndex][11] = -1;
            spriteState[spriteIndex][12] = -1;
        }
    }

    /**
     * Plays at volume 100 with no fade-in, returning the channel or -1.
     */
    static int playSound(int soundIndex, int loops, int unused, int priority) {
        return startChannel(soundIndex, loops, 100, priority, false, 0);
    }

    /**
     * y goes through the bottom-up transform first. Flag 16 keeps x within 0 and map width minus
     * view width minus 1, e.g. map 1600, view 800, x 900 gives 799; flag 32 does the same for y.
     */
    public static final void setScrollPosition(int spriteIndex, int x, int y) {
        spriteState[spriteIndex][13] = x;
        spriteState[spriteIndex][14] = adjustOffsetY(spriteIndex, y);
        if (hasFlag(spriteIndex, 16)) {
            if (spriteState[spriteIndex][13] < 0) {
                spriteState[spriteIndex][13] = 0;
            } else if (spriteState[spriteIndex][13] + tileMetrics[0] >= spriteState[spriteIndex][5]) {
                spriteState[spriteIndex][13] = spriteState[spriteIndex][5] - tileMetrics[0] - 1;
            }
        }
        if (hasFlag(spriteIndex, 32)) {
            if (spriteState[spriteIndex][14] < 0) {
                spriteState[spriteIndex][14] = 0;
            } else if (spriteState[spriteIndex][14] + tileMetrics[1] >= spriteState[spriteIndex][6]) {
                spriteState[spriteIndex][14] = spriteState[spriteIndex][6] - tileMetrics[1] - 1;
            }
        }
    }

    /**
     * Restarts only when the index changes or the last sequence finished, so repeating a running
     * index keeps its frame and timing. loops - 1 is stored: 1 plays once, -1 gives -2 and repeats
     * forever.
     */
    public final void setSequence(int index, int loops) {
        if (this.sequence == null) {
            GLLib.debugCheck();
        }
        if (index >= this.sequence.getGroupCount()) {
            GLLib.debugCheck();
        }
        if (loops == 0) {
            GLLib.debugCheck();
        }
        if (this.finished || index != this.sequenceIndex) {
            this.sequenceIndex = index;
            this.frameTicks = defaultDelay;
            resetFrame(0);
            this.loopCount = loops - 1;
            this.finished = false;
        }
    }

    /**
     * A new source leaves no sequence selected, since after reset finished is true and
     * setSequence(-1, -1) stores -1; callers then pick one with setSequence.
     */
    public final void setSequenceSource(SpriteMap tiles) {
        this.sequence = tiles;
        if (tiles != null) {
            setSequence(-1, -1);
        } else {
            this.sequenceIndex = -1;
        }
    }

    /**
     * Wraps frame by the group's frame count from getGroupId, e.g. frame 7 with 5 frames gives 2,
     * and clears elapsed time. Returns -1 when no sequence is set.
     */
    public final int resetFrame(int frame) {
        int result = -1;
        if (this.sequenceIndex >= 0) {
            int seq = this.sequenceIndex;
            SpriteMap tmp = this.sequence;
            GLLib.debugCheck();
            if (seq >= 0) {
                seq = this.sequence.getGroupId(seq);
            } else {
                seq = -1;
            }
            result = frame % seq;
            this.frameIndex = result;
            this.frameElapsed = 0;
        }
        return result;
    }

    /**
     * Removes whole frame durations from the elapsed time, stepping frames and looping or
     * finishing at the last one; a zero duration stops the loop. deltaTime is added afterwards, so
     * a frame changes on the call after its time runs out. Example: duration 80 and elapsed 100
     * step one frame and keep 20.
     */
    public final void advanceFrame(int deltaTime) {
        if (!this.finished && this.sequenceIndex >= 0) {
            int d = currentFrameDuration();
            if (d == 0) {
                return;
            }
            while (this.frameElapsed >= d) {
                this.frameElapsed -= d;
                if (this.frameIndex < this.sequence
                        .getGroupId(this.sequenceIndex) - 1) {
                    this.frameIndex++;
                } else {
                    if (this.loopCount == 0) {
                        this.finished = true;
                        break;
                    }
                    if (this.loopCount > 0) {
                        this.loopCount--;
                    }
                    this.frameIndex = 0;
                }
                d = currentFrameDuration();
                if (d == 0) {
                    break;
                }
            }
            this.frameElapsed += deltaTime;
        }
    }

    /**
     * A sequence with a negative loop count never reports done.
     */
    public final boolean isSequenceDone() {
        if (this.sequenceIndex < 0) {
            return true;
        } else if (this.loopCount < 0) {
            return false;
        } else {
            return this.finished;
        }
    }

    @Override
    public final void run() {
    }

    /**
     * A scale in pendingSound (neither -1 nor 100) starts effect 18 when that effect is not
     * already on; otherwise pendingSfx starts effect 12. Bits in mask 0xcd7e0 are cleared after
     * drawing when an effect was started. A set clipId swaps in its palette and restores the
     * previous one.
     */
    public final void paint() {
        if (this.sequenceIndex < 0)
            return;
        boolean clip = false;
        if (pendingSound != -1 && pendingSound != 100
                && ((GLLib.effectFlags & 0x40000) == 0)) {
            GLLib.beginEffect(18, false);
            GLLib.setEffectScale(pendingSound);
            if (pendingSfx != -1) {
                GLLib.effectParams[18][2] = pendingSfx;
            }
            clip = true;
        } else if (pendingSfx != -1
                && ((GLLib.effectFlags & 0x1000) == 0)) {
            GLLib.beginEffect(12, false);
            GLLib.effectParams[12][1] = pendingSfx;
            clip = true;
        }
        if (clipId != -1) {
            int saved = sequence.getActivePalette();
            sequence.selectPalette(clipId);
            sequence.drawAnimFrame(GLLib.graphics, sequenceIndex,
                                            frameIndex, posX, posY, flags);
            sequence.selectPalette(saved);
        } else {
            sequence.drawAnimFrame(GLLib.graphics, sequenceIndex,
                                            frameIndex, posX, posY, flags);
        }
        if (clip) {
            GLLib.effectFlags &= ~0xcd7e0;
        }
    }

    /**
     * The idle state: no sequence, no source, finished true so the next setSequence restarts,
     * effects and palette off.
     */
    public final void reset() {
        this.sequenceIndex = -1;
        this.frameIndex = 0;
        this.flags = 0;
        this.frameElapsed = 0;
        this.loopCount = 1;
        this.finished = true;
        this.clipId = -1;
        this.sequence = null;
        this.posX = 0;
        this.posY = 0;
        this.pendingSound = -1;
        this.pendingSfx = -1;
    }

    /**
     * Frame duration is the per-frame value from the SpriteMap times frameTicks, e.g. 3 × 40 =
     * 120.
     */
    private int currentFrameDuration() {
        if (this.sequenceIndex >= 0) {
            return this.sequence.getRegionYAt(this.sequenceIndex,
                                               this.frameIndex)
                    * this.frameTicks;
        }
        return 0;
    }

    /**
     * Swaps 1 and 2, 4 and 5, 6 and 7, keeps 0 and 3, and returns -1 for any other value.
     */
    public final int getTransformIndex() {
        switch (this.flags) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 7;
            case 7:
                return 6;
        }
        return -1;
    }

    public Sprite() {
        reset();
    }

    public Sprite(SpriteMap tiles, int x, int y) {
        reset();
        this.posX = x;
        this.posY = y;
        setSequenceSource(tiles);
    }

    /**
     * Returns the first channel with an empty queue that isChannelReady rejects. Channels fading
     * to stop count as free, since that call passes false.
     */
    private static int findFreeChannel() {
        for (int ch = 0; ch < 8; ch++) {
            try {
                if (queueCount[ch] == 0 && !isChannelReady(ch, false)) {
                    return ch;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * The per-frame sound pass. It first steps the rate ramps of streamed sounds, then for each
     * channel stops players that are no longer ready unless paused, takes one queued command when
     * no ramp or fade-to-stop is running, and calls updateChannel.
     */
    static void updateChannels() {
        if (!enabled || !rateEnabled || !enabled) {
            return;
        }
        for (int snd = 0; snd < playerCount; snd++) {
            if (rateActive[snd]) {
                boolean descending = rateStart[snd] >= rateTarget[snd];
                int target = rateTarget[snd];
                int start = rateStart[snd];
                currentTime = GLLib.getTime();
                int duration = rateDuration[snd];
                int rate;
                if (duration == 0) {
                    rate = rateTarget[snd];
                } else {
                    rate = (int) (start + (target - start) * (currentTime - rateStartTime[snd]) / duration);
                }
                if ((descending && rate < target) || (!descending && rate > target)) {
                    rate = target;
                }
                javax.microedition.c.a.a_2 rateCtl = (javax.microedition.c.a.a_2) ((javax.microedition.c.a_2) channelPlayers[snd])
                        .el("RateControl");
                rateLevels[snd] = rateCtl.eC(rate);
                if ((descending && rate <= target) || (!descending && rate >= target)) {
                    rateStart[snd] = 0;
                    rateTarget[snd] = 0;
                    rateDuration[snd] = 0;
                    rateStartTime[snd] = 0L;
                    rateActive[snd] = false;
                }
            }
        }
        for (int ch = 0; ch < 8; ch++) {
            try {
                if (channelPlayer[ch] != null && channelState[ch] != 3
                        && !isChannelReady(ch, true)) {
                    stopChannel(ch);
                }
            } catch (Exception e) {
            }
            if (!channelPaused[ch] && !channelLooping[ch]
                    && GLLib.getTime() - channelStartTime[ch] > 0L) {
                // Commands: 0 load, 1 stop, 2 start, 3 and 4 fade to stop, 5 fade to pause, 6
                // resume, 7 set rate.
                dequeueCommand(ch, commandBuffer);
                if (commandBuffer[7] > 0) {
                    try {
                        switch (commandBuffer[0]) {
                            case 0:
                                loadChannelSound(ch, commandBuffer[1]);
                                break;
                            case 1:
                                stopChannel(ch);
                                break;
                            case 2: {
                                channelPlayer[ch] = null;
                                // A start with a fade time in [6] begins silent and fades up to
                                // the volume over that time.
                                int volume = commandBuffer[6] == 0 ? commandBuffer[3] : 0;
                                int soundIndex = commandBuffer[1];
                                int priority = commandBuffer[2];
                                int loops = commandBuffer[4];
                                // While GLLib is suspended the reservation is dropped and nothing
                                // plays.
                                if (GLLib.suspended) {
                                    channelOwner[ch] = -1;
                                } else {
                                    loadChannelSound(ch, soundIndex);
                                    if (!GLLib.suspended) {
                                        if (channelState[ch] == 1
                                                && channelPlayer[ch] != null) {
                                            if (loops == 0) {
                                                channelPlayer[ch].eA(-1);
                                            } else {
                                                channelPlayer[ch].eA(loops);
                                            }
                                            ((javax.microedition.c.a.b) ((javax.microedition.c.a_2) channelPlayer[ch])
                                                    .el("VolumeControl")).eB((maxVolume * volume * 100)
                                                                                    / 10000);
                                            channelPlayer[ch].k(0L);
                                            channelPlayer[ch].start();
                                            // Once the player runs, the reservation is released
                                            // because the loaded sound now marks the channel busy.
                                            channelOwner[ch] = -1;
                                            channelState[ch] = 2;
                                            channelVolume[ch] = volume;
                                            channelPan[ch] = loops;
                                            channelLoops[ch] = priority;
                                            channelSoundIndex[ch] = soundIndex;
                                            channelStartTime[ch] = GLLib.getTime();
                                        } else {
                                            channelOwner[ch] = -1;
                                        }
                                    }
                                }
                                if (volume == 0 && commandBuffer[6] != 0) {
                                    setChannelState(2, ch, commandBuffer[3],
                                                    commandBuffer[6]);
                                }
                                break;
                            }
                            case 3:
                                setChannelState(3, ch, 0, commandBuffer[6]);
                                channelLooping[ch] = true;
                                break;
                            case 4:
                                setChannelState(4, ch, 0, commandBuffer[6]);
                                channelLooping[ch] = true;
                                break;
                            case 5:
                                if (!channelLooping[ch]) {
                                    setChannelState(5, ch, 0,
                                                    commandBuffer[6]);
                                }
                                break;
                            case 6:
                                // Resume ramps to the volume saved at start through command 7,
                                // which also restarts the player.
                                if (!channelLooping[ch]) {
                                    setChannelState(7, ch,
                                                    channelFrame[ch],
                                                    commandBuffer[6]);
                                }
                                break;
                            case 7:
                                if (!channelLooping[ch]) {
                                    int rate = commandBuffer[5];
                                    javax.microedition.c.a.a_2 rateCtl2 = null;
                                    if (channelPlayer[ch] != null) {
                                        rateCtl2 = (javax.microedition.c.a.a_2) ((javax.microedition.c.a_2) channelPlayer[ch])
                                                .el("RateControl");
                                    }
                                    if (rateCtl2 != null) {
                                        rateCtl2.eC(rate);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            updateChannel(ch);
        }
    }

    /** Pauses the channels that play (command 5: fade out over delay, the player kept). */
    static void pauseChannels(int delay) {
        for (int ch = 0; enabled && ch < CHANNEL_COUNT; ch++) {
            if (channelState[ch] == 2) {
                enqueueSimple(ch, 5, -1, delay);
            }
        }
    }

    /** Starts the paused channels again (command 6: back to their volume over delay). */
    static void resumeChannels(int delay) {
        for (int ch = 0; enabled && ch < CHANNEL_COUNT; ch++) {
            if (channelState[ch] == 3) {
                enqueueSimple(ch, 6, -1, delay);
            }
        }
    }

    /**
     * Stops every sound with a 500 ms fade.
     */
    static void updateTick() {
        stopAllSounds(500);
    }

    /**
     * With delay 0 the stop ramp has no duration, so when it is next in a channel's queue the same
     * update pass stops the channel.
     */
    static void updateSoundsNow() {
        if (enabled) {
            try {
                stopAllSounds(0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a volume ramp from the current level, records its start time and blocks the channel's
     * queue until updateChannel finishes it.
     */
    private static void setChannelState(int command, int channel, int param1,
            int param2) {
        pendingCommand[channel << 2] = command;
        pendingCommand[(channel << 2) + 1] = param1;
        pendingCommand[(channel << 2) + 2] = param2;
        pendingCommand[(channel << 2) + 3] = getChannelVolumeLevel(channel);
        channelTime[channel] = GLLib.getTime();
        channelPaused[channel] = true;
    }

    /**
     * Draws tiles col to col + cols and row to row + rows inclusive, starting at (viewW, viewH).
     * For buffered layers the destination is the tile's position modulo the buffer size, and it
     * wraps to 0 at the buffer edge.
     */
    private static void drawTiledRegion(javax.microedition.b.s tex,
            int spriteIndex, int col, int row, int cols, int rows, int viewW,
            int viewH) {
        boolean useOffset = hasFlag(spriteIndex, 4);
        boolean wrapCol = hasFlag(spriteIndex, 1);
        boolean wrapRow = hasFlag(spriteIndex, 2);
        int frameW = spriteState[spriteIndex][2];
        int frameH = spriteState[spriteIndex][3];
        int tileW = tileMetrics[2];
        int tileH = tileMetrics[5];
        int area = frameW * frameH;
        if (useOffset) {
            viewW = (col << tileMetrics[3]) % spriteState[spriteIndex][7]
                    + viewW;
            viewH = (row << tileMetrics[6]) % spriteState[spriteIndex][8]
                    + viewH;
            if (viewW < 0) {
                viewW += spriteState[spriteIndex][7];
            }
            if (viewH < 0) {
                viewH += spriteState[spriteIndex][8];
            }
        }
        // Wrapping columns bring col into 0 to width - 1. Otherwise, unless flag 16 is set,
        // negative starts are cut off and the count trimmed to the map: width 100, col 95, cols 10
        // gives 4, drawing 95 to 99.
        if (wrapCol) {
            while (col < 0) {
                col += frameW;
            }
            while (col >= frameW) {
                col -= frameW;
            }
        } else if (!hasFlag(spriteIndex, 16)) {
            if (col < 0) {
                viewW -= col * tileW;
                cols += col;
                col = 0;
                if (useOffset && viewW >= spriteState[spriteIndex][7]) {
                    viewW = 0;
                }
            }
            if (col + cols >= frameW) {
                cols = frameW - col - 1;
            }
            if (cols < 0) {
                return;
            }
        }
        if (wrapRow) {
            while (row < 0) {
                row += frameH;
            }
            while (row >= frameH) {
                row -= frameH;
            }
        } else if (!hasFlag(spriteIndex, 32)) {
            if (row < 0) {
                viewH -= row * tileH;
                rows += row;
                row = 0;
                if (useOffset && viewH >= spriteState[spriteIndex][8]) {
                    viewH = 0;
                }
            }
            if (row + rows >= frameH) {
                rows = frameH - row - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        int[][] spriteStateLocal = spriteState;
        int cy = viewH;
        int cx = viewW;
        while (rows-- >= 0) {
            int ix = col;
            cx = viewW;
            for (int cnt = cols; cnt-- >= 0;) {
                int idx = ix + row * frameW;
                if (idx < area) {
                    int tile = readTileByte(spriteIndex, 0, idx, true);
                    // Tile value 65535 is not drawn.
                    if (tile != 65535) {
                        int w2 = spriteState[spriteIndex][2];
                        int px = idx % w2;
                        int py = idx / w2;
                        int flags = spriteFrameData[spriteIndex][1] == null ? 0
                                : readTileByte(spriteIndex, 1, idx, false);
                        if (baseRate != 100) {
                            GLLib.beginEffect(18, false);
                            GLLib.effectParams[18][1] = baseRate;
                            GLLib.setEffectsActive(true);
                        }
                        // A renderer with no elements draws the tile at tile size. Otherwise the
                        // anchor moves for the flags: bit 1 adds tile width to x, bit 2 tile
                        // height to y, and with bit 4 the rotated cases shift as coded.
                        if (spriteRenderers[spriteIndex].getElementCount() == 0) {
                            spriteRenderers[spriteIndex].drawElementAt(
                                    tex, tile, cx, cy, flags,
                                    tileMetrics[2], tileMetrics[5]);
                        } else {
                            int wx = cx;
                            int wy = cy;
                            if ((flags & 4) != 0) {
                                if ((flags & 1) != 0 && (flags & 2) != 0) {
                                    wx = cx;
                                    wy = cy + tileW;
                                } else if ((flags & 1) != 0) {
                                    wx = cx + tileH;
                                    wy = cy + tileW;
                                } else if ((flags & 2) == 0) {
                                    wx = cx + tileH;
                                    wy = cy;
                                }
                            } else {
                                if ((flags & 1) != 0) {
                                    wx = cx + tileW;
                                }
                                if ((flags & 2) != 0) {
                                    wy = cy + tileH;
                                }
                            }
                            spriteRenderers[spriteIndex].drawFrame(
                                    tex, tile, wx, wy, flags);
                        }
                        if (baseRate != 100) {
                            GLLib.setEffectsActive(false);
                            GLLib.endEffect(18, false);
                        }
                    }
                }
                cx += tileW;
                ix++;
                // A non-wrapping row stops at the map edge.
                if (ix >= frameW) {
                    if (!wrapCol) {
                        break;
                    }
                    ix = 0;
                }
                if (useOffset && cx >= spriteState[spriteIndex][7]) {
                    cx = 0;
                }
            }
            cy += tileH;
            row++;
            if (row >= frameH) {
                if (!wrapRow) {
                    break;
                }
                row = 0;
            }
            if (useOffset && cy >= spriteState[spriteIndex][8]) {
                cy = 0;
            }
        }
        // After drawing, cx and cy are past the last tile. An end at or before the start means the
        // drawn area wrapped, so it is recorded as up to four rectangles: the main area, the part
        // wrapped horizontally, the part wrapped vertically, and the corner wrapped both ways.
        if (hasFlag(spriteIndex, 128)) {
            // Record the redrawn buffer area, split where it wraps around the buffer edges
            int wrapW;
            if (cx > viewW) {
                wrapW = 0;
            } else {
                wrapW = cx;
                cx = spriteState[spriteIndex][7];
            }
            int endY;
            if (cy > viewH) {
                endY = cy;
                cy = 0;
            } else {
                endY = spriteState[spriteIndex][8];
            }
            for (int i = 0; i < 4; i++) {
                if (((i != 1 && i != 3) || wrapW != 0)
                        && ((i != 2 && i != 3) || cy != 0)) {
                    int w1 = i == 0 || i == 2 ? viewW : 0;
                    int h1 = i == 0 || i == 1 ? viewH : 0;
                    int w2 = i == 0 || i == 2 ? cx - viewW : wrapW;
                    int h2 = i == 0 || i == 1 ? endY - viewH : cy;
                    addRect(spriteIndex, w1, h1, w2, h2);
                }
            }
        }
    }

    /**
     * False when disabled, for an index of 8 or more, for an empty unreserved channel, or for an
     * unreserved player not in state 400. Otherwise true, except that a channel fading to stop
     * returns the looping argument.
     */
    private static boolean isChannelReady(int channel,
            boolean looping) {
        if (!enabled || channel >= 8
                || channelPlayer[channel] == null && channelOwner[channel] == -1) {
            return false;
        } else if (channelPlayer[channel] != null
                && channelPlayer[channel].getState() != 400
                && channelOwner[channel] == -1) {
            return false;
        } else {
            if (channelLooping[channel]) {
                return looping;
            }
            return true;
        }
    }

    /**
     * Any command other than 1 also clears the tempo target and step.
     */
    private static void setQueueSlot(int command, int channel, int unused1,
            int unused2) {
        pendingRateCommand[channel << 2] = command;
        if (command != 1) {
            pendingRateCommand[(channel << 2) + 1] = 0;
            pendingRateCommand[(channel << 2) + 2] = 0;
        }
    }

    /**
     * Must run before initSprite. Sets 16-pixel tiles with shift 4 and mask 15 on both axes and
     * the given view size. The shifts must stay log2 of the tile size, since column and row math
     * uses both.
     */
    public static void initSpriteTables(int width, int height,
            int unused3, int unused4) {
        tileMetrics = new int[8];
        spriteState = new int[spriteCount][20];
        spriteImages = new RasterImage[spriteCount][1];
        spriteTextures = new javax.microedition.b.s[spriteCount][1];
        spriteFrameData = new byte[spriteCount][2][];
        spriteRenderers = new SpriteMap[spriteCount];
        tileMetrics[3] = 4;
        tileMetrics[2] = 16;
        tileMetrics[4] = tileMetrics[2] - 1;
        tileMetrics[6] = 4;
        tileMetrics[5] = 16;
        tileMetrics[7] = tileMetrics[5] - 1;
        spriteRects = new int[spriteCount][50][4];
        spriteRectCounts = new int[spriteCount];
        tileMetrics[0] = width;
        tileMetrics[1] = height;
        spritesReady = true;
    }
}
