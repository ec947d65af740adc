/*
 * Simulates a fixed pool of particles held in parallel arrays indexed by particle. create builds
 * an emitter, and reset then gives each particle a random velocity and a start age that may be
 * negative, which staggers the starts. Each update advances ages, places a particle at the origin
 * when its age passes zero, and moves active particles under acceleration, optional attraction to
 * a region centre, speed caps, damping and optional bouncing. drawAll draws each active particle
 * with an animation frame chosen from its age, and expires particles whose once-played animation
 * has finished. An expired particle stays expired until the next reset.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

// Positions and velocities are kept in 24.8 fixed point.
final class ParticleEmitter {

    /**
     * Number of particle slots the loops visit; equals the array size given to the constructor.
     */
    private int particleCount;
    
    /**
     * Set to particleCount by reset and recounted by update as the particles that have not yet
     * expired.
     */
    private int activeCount;
    
    /**
     * Counted by update: unexpired particles that are not active, that is those whose age is still
     * at or below zero.
     */
    private int deadCount;
    
    /**
     * Total spread of start times used by reset; 0 or less starts every particle together.
     */
    private int delay;
    
    /**
     * Age at which a particle expires; ages run from zero or below up to lifetime.
     */
    private int lifetime;
    
    private int minVelX;
    
    private int maxVelX;

    private int minVelY;
    
    private int maxVelY;
    
    /**
     * Magnitude caps applied to the velocities after acceleration; 0 or less disables a cap.
     */
    private int maxSpeedX;
    
    private int maxSpeedY;

    private int maxParticles;

    /**
     * Spawn rectangle as x, y, width, height in pixels; the constructor fixes width and height at
     * 1.
     */
    int origin[];

    /**
     * Attraction region as x, y, width, height in pixels; particles inside it expire while
     * attraction is non-zero.
     */
    private int region[];
    
    /**
     * Region centre in 24.8 fixed point; recomputed by reset.
     */
    private int centerX;
    
    private int centerY;
    
    /**
     * Pull strength toward the centre; 0 turns off both the pull and the region test in update.
     */
    private int attraction;
    
    private int accelX;
    
    private int accelY;

    /**
     * Bounce rectangle as x, y, width, height in pixels, used only while bounceDamping is
     * positive.
     */
    private int bounds[];
    
    /**
     * Divisor applied to both velocity components after a bounce; 0 or less disables bouncing.
     */
    private int bounceDamping;
    
    /**
     * A speed at or below this stops a particle at a bound instead of reflecting it.
     */
    private int bounceThreshold;
    
    /**
     * Positions, velocities and ages are stored per particle index across these parallel arrays.
     */
    private int posX[];
    
    private int posY[];
    
    private int velX[];
    
    private int velY[];
    
    private int age[];

    /**
     * Velocity is multiplied by (damping - 1) / damping on each update; 1 means no damping.
     */
    private int damping;

    /**
     * Allocates the per-particle arrays for max particles; ages and velocities stay 0 until reset
     * fills them.
     */
    private ParticleEmitter(int max) {
        particleCount = 0;
        activeCount = 0;
        deadCount = 0;
        delay = 0;
        lifetime = 0;
        minVelX = 0;
        maxVelX = 0;
        minVelY = 0;
        maxVelY = 0;
        maxSpeedX = 0;
        maxSpeedY = 0;
        maxParticles = 0;
        origin = new int[4];
        region = new int[4];
        centerX = 0;
        centerY = 0;
        attraction = 0;
        accelX = 0;
        accelY = 0;
        bounds = new int[4];
        bounceDamping = 0;
        bounceThreshold = 0;
        damping = 1;
        centerY = 0;
        maxParticles = max;
        posX = new int[maxParticles];
        posY = new int[maxParticles];
        velX = new int[maxParticles];
        velY = new int[maxParticles];
        age = new int[maxParticles];
        particleCount = maxParticles;
    }

    private ParticleEmitter(int count, int delay, int lifetime, int originX, int originY, int originWidth,
            int originHeight, int minVelX, int maxVelX, int minVelY, int maxVelY, int accelX, int accelY, int maxSpeedX, int maxSpeedY, int damping,
            int regionX, int regionY, int regionWidth, int regionHeight, int attraction, int boundsX, int boundsY, int boundsWidth, int boundsHeight, int bounceDamping, int bounceThreshold) {
        this(count);
        this.delay = delay;
        this.lifetime = lifetime;
        origin[0] = originX;
        origin[1] = originY;
        origin[2] = 1;
        origin[3] = 1;
        this.minVelX = minVelX;
        this.maxVelX = maxVelX;
        this.minVelY = minVelY;
        this.maxVelY = maxVelY;
        this.accelX = accelX;
        this.accelY = accelY;
        this.maxSpeedX = maxSpeedX;
        this.maxSpeedY = maxSpeedY;
        // Values of 0 or below become 1, which update treats as no damping and which keeps the
        // division by damping away from zero.
        this.damping = damping <= 0?1:damping;
        region[0] = regionX;
        region[1] = regionY;
        region[2] = regionWidth;
        region[3] = regionHeight;
        // Halving after the shift keeps a half pixel for odd sizes: regionX 10 and width 21 give
        // (41 << 8) / 2 = 5248, which is 20.5 pixels.
        centerX = (regionX * 2 + regionWidth << 8) / 2;
        centerY = (regionY * 2 + regionHeight << 8) / 2;
        this.attraction = attraction;
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = 0;
        bounds[3] = 0;
        this.bounceDamping = 0;
        this.bounceThreshold = 0;
    }

    // Returns the animation frame for the given elapsed time, or -1 once maxLoops cycles have played.
    private static int findFrame(SpriteMap sprite, int animation, int elapsed, int frameDuration, int maxLoops) {
        int frame = -1;
        int ticks = elapsed / frameDuration;
        int cycle = 0;
        // Sums getRegionYAt over the getGroupId(animation) frames; the code below treats this sum
        // as the length of one loop in ticks.
        for(int f = 0; f < sprite.getGroupId(animation); f++)
            cycle += sprite.getRegionYAt(animation, f);

        // With maxLoops 1 and a 6-tick cycle, every tick from 6 onward returns -1; a maxLoops of 0
        // or below never stops.
        if(maxLoops > 0 && ticks / cycle >= maxLoops)
            return -1;
        int remaining = ticks % cycle;
        // Subtracts frame lengths until the remainder goes negative: lengths 2, 3, 1 with
        // remainder 2 go to 0, then -3, giving frame 1.
        do {
            frame++;
            remaining -= sprite.getRegionYAt(animation, frame);
        } while(remaining >= 0);
        return frame;
    }

    /**
     * Builds an emitter with a 1x1 origin and no attraction region, bounds or bouncing.
     */
    public static ParticleEmitter create(int count, int delay, int lifetime, int originX, int originY, int minVelX, int maxVelX, int minVelY, int maxVelY, int accelX,
            int accelY, int maxSpeedX, int maxSpeedY, int damping) {
        return new ParticleEmitter(count, delay, lifetime, originX, originY, 1, 1, minVelX, maxVelX, minVelY, maxVelY, accelX, accelY, maxSpeedX, maxSpeedY, damping, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Age exactly 0 is not active yet; it still counts as pending.
     */
    private boolean isActive(int i) {
        GLLib.debugAssert();
        return age[i] > 0 && age[i] < lifetime;
    }

    /**
     * Pending covers every age at or below zero, i.e. particles still waiting out the start
     * stagger set by reset.
     */
    private boolean isPending(int i) {
        GLLib.debugAssert();
        return age[i] <= 0;
    }

    // Always draws animation 38 at offset 0,0 played once, whatever arguments are given.
    public final void draw(javax.microedition.b.s g, SpriteMap sprite, int animation, int offsetX, int offsetY, boolean playOnce) {
        drawAll(g, sprite, 38, 0, 0, true, Timing.frameDuration);
    }

    /**
     * Draws each active particle at its rounded pixel position plus the offset, with a frame
     * chosen from that particle's own age.
     */
    public final void drawAll(javax.microedition.b.s g, SpriteMap sprite, int animation, int offsetX, int offsetY, boolean playOnce, int frameDuration) {
        for(int p = 0; p < particleCount; p++)
            if(isActive(p)) {
                GLLib.debugAssert();
                // Adding 128 before the shift rounds 24.8 to the nearest pixel: 4736 (18.5)
                // becomes 19.
                int drawX = (posX[p] + 128 >> 8) + offsetX;
                GLLib.debugAssert();
                int drawY = (posY[p] + 128 >> 8) + offsetY;
                GLLib.debugAssert();
                // playOnce asks findFrame for a single loop; -1 lets the animation repeat for as
                // long as the particle lives.
                int frame = findFrame(sprite, animation, age[p], frameDuration, playOnce ? 1 : -1);
                if(frame >= 0) {
                    sprite.drawAnimFrame(g, animation, frame, drawX, drawY, 0);
                    continue;
                }
                // A finished one-shot animation expires the particle, so update and drawAll skip
                // it until reset.
                age[p] = lifetime;
            }

    }

    /**
     * Only particles spawned after this call use the new x; particles already placed stay where
     * they are.
     */
    public final void setOriginX(int x) {
        origin[0] = x;
    }

    /**
     * Must run before update for particles to get their velocities and staggered starts; it keeps
     * particleCount and counts every particle as active.
     */
    public final void reset() {
        int count = particleCount;
        GLLib.debugAssert();
        particleCount = count;
        activeCount = count;
        // Recomputes the attraction centre from region with the same formula as the constructor.
        centerX = (region[0] * 2 + region[2] << 8) / 2;
        centerY = (region[1] * 2 + region[3] << 8) / 2;
        for(int p = 0; p < particleCount; p++) {
            velX[p] = GLLib.randomInt(minVelX, maxVelX + 1);
            velY[p] = GLLib.randomInt(minVelY, maxVelY + 1);
            // Particle p starts at age -(delay * p) / particleCount, which spreads the starts
            // evenly: delay 1000 with 4 particles gives 0, -250, -500 and -750.
            if(delay > 0)
                age[p] = -(delay * p) / particleCount;
            else
                age[p] = 0;
        }

    }

    /**
     * Velocities and accelerations are in 24.8 units per 1000 of deltaTime, so velX 256 with
     * deltaTime 1000 moves one pixel.
     */
    public final void update(int deltaTime) {
        int regionLeft = 0;
        int regionTop = 0;
        int regionRight = 0;
        int regionBottom = 0;
        if(attraction != 0) {
            regionLeft = region[0];
            regionTop = region[1];
            // Edges are inclusive: x 10 with width 20 covers pixels 10 through 29.
            regionRight = (regionLeft + region[2]) - 1;
            regionBottom = (regionTop + region[3]) - 1;
        }
        int boundLeft = 0;
        int boundTop = 0;
        int boundRight = 0;
        int boundBottom = 0;
        // Bounds are loaded only while bouncing is on; the bounce checks below are skipped
        // otherwise.
        if(bounceDamping > 0) {
            boundLeft = bounds[0];
            boundTop = bounds[1];
            boundRight = (boundLeft + bounds[2]) - 1;
            boundBottom = (boundTop + bounds[3]) - 1;
        }
        // Both counters are rebuilt from scratch on every call.
        activeCount = 0;
        deadCount = 0;
        for(int p = 0; p < particleCount; p++) {
            GLLib.debugAssert();
            // Expired particles are skipped entirely; nothing in update revives them.
            int new_flag = age[p] >= lifetime?1:0;
            if(new_flag == 0) {
                activeCount++;
                boolean active = isActive(p);
                boolean pending = isPending(p);
                if(active) {
                    // Pixel position before moving; the bounce tests use it so that a particle
                    // already resting on an edge is stopped instead of reflected again.
                    int prevX = posX[p] + 128 >> 8;
                    int prevY = posY[p] + 128 >> 8;
                    posX[p] += (velX[p] * deltaTime) / 1000L;
                    posY[p] += (velY[p] * deltaTime) / 1000L;
                    int x = posX[p];
                    int y = posY[p];
                    // With attraction on, d is GLLib.distance of the pixel offsets to the centre,
                    // shifted back to 24.8, and dX, dY are attraction times the offset over d,
                    // rounded to nearest by doubling, adding 1 and halving, so an exact 2.5
                    // becomes 3.
                    int d = attraction != 0?GLLib.distance((centerX - x) + 128 >> 8, (centerY - y) + 128 >> 8, 30) << 8:0;
                    int dX = attraction != 0?(int)((((long)(attraction * (centerX - x)) << 8 << 1) / d) + 1L) >> 1:0;
                    int dY = attraction != 0?(int)((((long)(attraction * (centerY - y)) << 8 << 1) / d) + 1L) >> 1:0;
                    int aX = dX + accelX;
                    int aY = dY + accelY;
                    velX[p] += (aX * deltaTime) / 1000L;
                    velY[p] += (aY * deltaTime) / 1000L;
                    if(maxSpeedX > 0)
                        velX[p] = velX[p] >= -maxSpeedX?velX[p] <= maxSpeedX?velX[p]:maxSpeedX:-maxSpeedX;
                    if(maxSpeedY > 0)
                        velY[p] = velY[p] >= -maxSpeedY?velY[p] <= maxSpeedY?velY[p]:maxSpeedY:-maxSpeedY;
                    // Damping does not scale with deltaTime: damping 4 takes a velocity of 400 to
                    // 300 on every update.
                    if(damping > 1) {
                        velX[p] = velX[p] * (damping - 1) / damping;
                        velY[p] = velY[p] * (damping - 1) / damping;
                    }
                    // The pixel position is taken from the moved x and y, not from the previous
                    // ones.
                    int pixelX = x + 128 >> 8;
                    int pixelY = y + 128 >> 8;
                    boolean insideRegion = attraction != 0?(pixelX >= regionLeft && pixelX <= regionRight && pixelY >= regionTop && pixelY <= regionBottom):false;
                    // A particle inside the region expires at once, so the region acts as a sink
                    // for attracted particles.
                    if(insideRegion)
                        age[p] = lifetime;
                    if(bounceDamping > 0) {
                        boolean bounced = false;
                        // Past a bound, the particle is snapped to that edge and is reflected if
                        // it is faster than bounceThreshold and was not on that edge last step,
                        // otherwise stopped; x tests left before right and y tests top before
                        // bottom, so a corner affects both axes.
                        if(pixelX < boundLeft) {
                            bounced = true;
                            if(Math.abs(velX[p]) > bounceThreshold && prevX != boundLeft) {
                                velX[p] = -velX[p];
                                pixelX = boundLeft;
                            } else {
                                velX[p] = 0;
                                pixelX = boundLeft;
                            }
                        } else
                        if(pixelX > boundRight) {
                            bounced = true;
                            if(Math.abs(velX[p]) > bounceThreshold && prevX != boundRight) {
                                velX[p] = -velX[p];
                                pixelX = boundRight;
                            } else {
                                velX[p] = 0;
                                pixelX = boundRight;
                            }
                        }
                        if(pixelY < boundTop) {
                            bounced = true;
                            if(Math.abs(velY[p]) > bounceThreshold && prevY != boundTop) {
                                velY[p] = -velY[p];
                                pixelY = boundTop;
                            } else {
                                velY[p] = 0;
                                pixelY = boundTop;
                            }
                        } else
                        if(pixelY > boundBottom) {
                            bounced = true;
                            if(Math.abs(velY[p]) > bounceThreshold && prevY != boundBottom) {
                                velY[p] = -velY[p];
                                pixelY = boundBottom;
                            } else {
                                velY[p] = 0;
                                pixelY = boundBottom;
                            }
                        }
                        // Integer division: bounceDamping 2 turns 300 into 150 and -1 into 0; the
                        // position is then snapped to the whole pixel.
                        if(bounced) {
                            velX[p] /= bounceDamping;
                            velY[p] /= bounceDamping;
                            posX[p] = pixelX << 8;
                            posY[p] = pixelY << 8;
                        }
                    }
                } else {
                    deadCount++;
                }
                // Ages advance for pending and active particles alike, so a pending particle
                // counts up toward its start.
                age[p] += deltaTime;
                // When the age passes from 0 or below to above 0, the particle is placed at the
                // origin plus a random offset within the origin size; + binds before <<, so the
                // sum is shifted into 24.8. It first moves on the next update.
                if(pending && !isPending(p)) {
                    posX[p] = origin[0] + GLLib.randomInt(0, origin[2]) << 8;
                    posY[p] = origin[1] + GLLib.randomInt(0, origin[3]) << 8;
                }
            }
        }

    }
}
