package apps.launcher;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.View;
import danger.util.Fixed;

import java.util.Random;

class SnowView extends View implements LauncherResources
{
    /**
     * getPoint results are compared with this value, so it must match how white reads back on this
     * screen type.
     */
    private static final int packedWhite() {
        return Screen.isColor() ? 0xf8f8f8 : 0;
    }
    
    /**
     * The trail's leading x is kTrailOffset, 50. moveTrail samples the nose at x 54, one column
     * further right.
     */
    static final int
            kPackedWhite = packedWhite(),
            kTrailOffset = 50,
            kSnowDecrease = 14,
            kObstacleInterval = 17,
            kObstacleMargin = 8,
            kPointsPerColumn = 2;
    static final int
            kSplash = 1,
            kPlaying = 2,
            kCrashing = 3,
            kCrashed = 4,
            kTimerDelay = 70,
            kTrailSize = 4,
            kColumnSize = 4,
            kObstacleHeight = 27;
    
    Bitmap
            mBackBuffer;
    Rect
            mFromRect,
            mToRect;
    Pen
            mPen;
    int
            mSnowPosition,
            mSnowHeight,
            mSnowDirection,
            mColumnsUntilDecrease,
            mTrailPosition,
            mOldTrailPosition,
            mTrailSpeed,
            mTrailAccel,
            mScore;
    boolean
            mButtonPressed,
            mRunning;
    int mTicks;
                    // a counter for animations and such
                    
    int mState;     // what state we're in
    int mCookie;    // animation frame, used by various animations
    
    Bitmap mTopSnow;
    Bitmap mBottomSnow;
    
    /*  These rectangles represent the area of the snow bitmaps
        used to draw the shelves and walls. They are moved
        over as each column is drawn.
    */
    Rect   mTopSnowStrip;
    Rect   mBottomSnowStrip;
    
    /*  Obstacle stuff. mObstacle is a bitmap containing all the
        different animation frames, with the animation running
        from left to right. mObstaclePosition is either -1, if no
        obstacle should be drawn, or the vertical position where
        it should be drawn. mObstacleHeight is the height of the
        obstacle, since all frames are the same height. mObstacleStrip
        is a rectangle within the mObstacle which is the portion of
        the bitmap which will be used to draw the next column.
        
        This strip scrolls across the bitmap just the way the
        snow strips do.
    */
    Bitmap mObstacle;
    int  mObstaclePosition;
    int  mObstacleHeight;
    Rect mObstacleStrip;
    
    /*  These bitmaps are animation frames. mMovingNormal is the
        penguin while he's just moving along. mCrashing is an array
        of bitmaps which briefly play after a crash. mKnockedOut
        is an array of bitmaps which then loop until the player
        taps the screen to start another game.
    */
    Bitmap mMovingNormal;
    Bitmap[] mCrashing;
    Bitmap[] mKnockedOut;
    
    /*  The mBounds is just the boundary rectangle of this view.
    */
    Rect mBounds;
    
    Random mRandom;
    
    Font
            mScoreFont;
    int
            mScoreFontHeight;
    Rect
            mScoreRect;
    String
            mScoreString;
    Timer
            mTimer;
    
    /**
     * Suspends the timer while resetting. Filling the buffer with white clears it, so the
     * collision test starts with nothing in the way.
     */
    public void resetGame()
    {
        suspend();
        mPen.setColor(0xffffff);
        mPen.fillRect(mBounds);
        
        // vertical position of Penguin
        mTrailPosition = mBounds.getHeight() / 2;
        mOldTrailPosition = mTrailPosition;
        
        // acceleration and velocity
        mTrailSpeed = Fixed.fromInt(0);
        // net, up force/mass = 3.0/4
        mTrailAccel = Fixed.fromReal(0, 3, 4);
        // Y is slightly inset from top
        mSnowPosition = 20;
        // snow goes from top to near the bottom
        mSnowHeight = mBounds.bottom - mBounds.top - mSnowPosition - 10;
        // snow moves up or down, begins in down direction
        mSnowDirection = 1;
        // columns left until the snow height shrinks
        mColumnsUntilDecrease = kSnowDecrease;
        
        // The constructor makes the same seasonal choice, so each new game uses the current date.
        Date d = new Date();
        if (d.getMonth() == 12 && d.getDay() >= 14 && d.getDay() <= 25)
        {
            mObstacle = Launcher.sMe.getBitmap(31);
        }
        else
        {
            mObstacle = Launcher.sMe.getBitmap(30);
        }
        // no obstacle to start
        mObstaclePosition = -1;
        // but get its height
        mObstacleHeight = mObstacle.getHeight();
        // and initialize its strip
        mObstacleStrip.left = 0;
        mObstacleStrip.top = 0;
        mObstacleStrip.right = kColumnSize;
        mObstacleStrip.bottom = mObstacleHeight;
        
        mRandom = new Random();
        
        mState = kPlaying;
        mScore = 0;
        resume();
    }
    
    public void suspend()
    {
        mRunning = false;
        mTimer.stop();
    }
    
    public void resume()
    {
        mRunning = true;
        mTimer.start();
    }

    public boolean  receiveEvent(Event e)
	{
		switch (e.type)
		{
		    case -26 :
	            // mRunning would have been set false if suspend() was called,
	            // in which case we've been removed from the timer queue
	            tick();
	            if (mRunning)
	                mTimer.start();
	            return true;
	    }
	    return super.receiveEvent(e);
	}
	
    public void    buttonDown()
    {
        mButtonPressed = true;
        // A tap while knocked out starts a new game, and the press also counts as holding the
        // button.
        if (mState == kCrashed)
            resetGame();
    }
    
    public void    buttonUp()
    {
        mButtonPressed = false;
    }
    
    void updateScore()
    {
        mScoreString = new StringBuffer("Score: ").append(mScore).toString();
        // The score is right-aligned: with a 50 px string and right 152, left is 94.
        mScoreRect.left = mScoreRect.right 
                - mScoreFont.getWidth(mScoreString)
                - 8;
        mScoreRect.bottom = mScoreRect.top 
                + mScoreFontHeight + 8;
    }
    
    public void paint(Pen pen)
    {
        // The penguin and score are drawn only on screen, never into the back buffer, so they
        // never affect collision sampling.
        pen.drawBitmap(0, 0, mBackBuffer);
        switch (mState)
        {
            case kPlaying:
                Bitmap b = mMovingNormal;
                pen.drawBitmap(kTrailOffset - kColumnSize,
									mTrailPosition - (b.getHeight() - kTrailSize),
									b);
							
                // only update the score every fourth tick
                if ((mTicks & 3) == 0)
                    updateScore();
                break;
            case kCrashing:
                b = mCrashing[mCookie];
                // Each frame is centred on x 46, and its bottom sits kTrailSize below the trail
                // position.
                pen.drawBitmap(kTrailOffset - kColumnSize - (b.getWidth() / 2),
                                    mTrailPosition - (b.getHeight() - kTrailSize),
                                    b);
                break;
            case kCrashed:
                b = mKnockedOut[mCookie];
                pen.drawBitmap(kTrailOffset - kColumnSize - (b.getWidth() / 2),
                                    mTrailPosition - (b.getHeight() - kTrailSize),
                                    b);
                break;
        }
				
        pen.setColor(0x000000);
        pen.setTextOutlineColor(0xffffff);
        pen.setFont(mScoreFont);
        pen.drawText(mScoreRect.left + 4, mScoreRect.bottom - 3,
                                      mScoreString);
    }
    
    /**
     * True with probability 1/s; s must be positive for Random.nextInt.
     */
    boolean chance(int s)
    {
        boolean result = false;
        if (mRandom.nextInt(s) == 0)
            result = true;
        return result;
    }
    
    /**
     * Moves r one width to the right. When left reaches maxWidth it wraps to 0 and returns true.
     * Example with width 4 and maxWidth 12: lefts 0, 4, 8, then wrap.
     */
    boolean advanceStrip(Rect r, int maxWidth)
    {
        int w = r.right - r.left;
        r.left += w;
        r.right += w;
        if (r.left >= maxWidth) {
            r.left = 0;
            r.right = w;
            return true;
        }
        return false;
    }
		
    boolean moveTrail()
    {
        // y grows downward, so holding the button moves the penguin up.
        if (mButtonPressed)
            mTrailSpeed = Fixed.subtract(mTrailSpeed, mTrailAccel);
        else
            mTrailSpeed = Fixed.add(mTrailSpeed, mTrailAccel);
        // save position and move
        mOldTrailPosition = mTrailPosition;
        mTrailPosition += Fixed.toInt(mTrailSpeed);
        // stay on screen
        if (mTrailPosition >= mBounds.bottom)
            // reverse direction
            mTrailSpeed = -mTrailAccel;
        else if (mTrailPosition < 0)
            mTrailSpeed = mTrailAccel;
            
        // check collision at nose
        boolean ok = true;
        int py = mTrailPosition + 2;
        
        // Leaving the buffer vertically counts as a crash.
        if (py <= 0 || py >= mBackBuffer.getHeight())
            ok = false;
        // The pixel is sampled before the trail is drawn, so the trail's own gray never counts as
        // a hit.
        else if (mBackBuffer.getPoint(54, py) != kPackedWhite)
            ok = false;
            
        // draw the trail
        mPen.setColor(0xbbbbbb);
        mPen.setSize(4, 4);
        mPen.drawLine(kTrailOffset-kColumnSize, mOldTrailPosition,
                        kTrailOffset, mTrailPosition);
        return ok;
    }

    /**
     * Draws the newest 4 px column at the right edge. The top snow ends at mSnowPosition, the
     * bottom snow starts mSnowHeight below it, and the space between is open.
     */
    void drawBounds()
    {
        /* these coordinates are calculated based on where the snow
            bitmap overlaps the right-hand edge of the window.
        */
        int leftX = mBounds.right - 4;
        int topY = mSnowPosition - mTopSnow.getHeight();
        
        mPen.setColor(0xffffff);
        mPen.fillRect(leftX, 0, mBounds.right, mBounds.bottom);
        
        mPen.drawBitmap(leftX, topY, mTopSnow,  mTopSnowStrip);
        advanceStrip(mTopSnowStrip, mTopSnow.getWidth());
        
        int bottomY = mSnowPosition + mSnowHeight;
        mPen.drawBitmap(leftX, bottomY, mBottomSnow, mBottomSnowStrip);
        advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
    }

    /*  newColumn() is called by tick() at every tick while the game
        is playing or crashing.
    */
    void newColumn()
    {
        // maybe it's time to decrease the height
        if (mColumnsUntilDecrease-- == 0)
        {
            // make it a little smaller
            mSnowHeight--;
            // With post-decrement, the counter reaches zero on the 15th column, so the gap shrinks
            // 1 px every kSnowDecrease + 1 columns.
            mColumnsUntilDecrease = kSnowDecrease;
        }
        
        // maybe it's time to change the direction
        mSnowPosition += mSnowDirection;
        
        // The direction reverses within 3 px of either edge, or at random about 1 time in 15.
        if (mSnowPosition < 3 || 
            mSnowPosition + mSnowHeight >= mBounds.bottom - 3
            || chance(15) )
                mSnowDirection = -mSnowDirection;
        
        drawBounds();
		
        int x = mBounds.right - 4;
		
        // Every 17 ticks, if room allows, an obstacle is placed within the gap. It always leaves
        // more than kObstacleMargin px below it.
        if (mTicks%kObstacleInterval == 0
                && mSnowHeight > mObstacleHeight + kObstacleMargin)
            mObstaclePosition = mSnowPosition
                + mRandom.nextInt(
                        mSnowHeight - mObstacleHeight - kObstacleMargin);
        
        if (mObstaclePosition != -1)
        {
            mPen.drawBitmap(x, mObstaclePosition, mObstacle,
                                    mObstacleStrip);
            // The obstacle is drawn one strip per column and stops once its whole width has
            // scrolled in.
            if (advanceStrip(mObstacleStrip, mObstacle.getWidth())) {
                mObstaclePosition = -1;
            }
        }
    }
    
    public void    tick()
    {
        mTicks++;
        
        switch (mState)
        {
            case kPlaying:
                // shift contents one column to the left
                mBackBuffer.copyBitsTo(mBackBuffer, mToRect, mFromRect);
                newColumn();
                if (!moveTrail())
                {
                    // trail crashed into wall
                    mState = kCrashing;
                    mCookie = 0;
                }
                // Points are added even on the tick that crashes.
                mScore += kPointsPerColumn;
                break;
            case kCrashing:
                mBackBuffer.copyBitsTo(mBackBuffer, mToRect, mFromRect);
                newColumn();
                // Frames advance every other tick: 140 ms each at a 70 ms delay, so the 6 crash
                // frames take 12 ticks.
                if ((mTicks & 1) == 0) {
                    mCookie++;
                    if (mCookie >= mCrashing.length)
                    {
                        mCookie = 0;
                        mState = kCrashed;
                    }
                }
                break;
            // The field stops scrolling here; only the knocked-out frames loop.
            case kCrashed:
                if ((mTicks & 1) == 0) {
                    mCookie++;
                    if (mCookie >= mKnockedOut.length)
                    {
                        mCookie = 0;
                    }
                }
                break;
        }
				
        invalidate();
    }
	
    public SnowView(Rect boundingRect)
    {
        super(boundingRect);
        mBackBuffer = new Bitmap(boundingRect.getWidth(),
                                boundingRect.getHeight());
        mFromRect = new Rect(0, 0, mBackBuffer.getWidth(),
                                   mBackBuffer.getHeight());
        mToRect = new Rect(mFromRect);
        // The source rect and target rect differ by one column, which is what makes the scroll in
        // tick work.
        mFromRect.left += kColumnSize;
        mToRect.right -= kColumnSize;
        
        mScoreFont = Font.findFont("BortOutline9");
        mScoreFontHeight =
            mScoreFont.getAscent() + mScoreFont.getDescent();
        mBounds = boundingRect;
        mScoreRect = new Rect(mBounds);
        // The score's right edge sits 8 px inside the view. updateScore recomputes left and
        // bottom.
        mScoreRect.translate(-8, -8);
        mPen = mBackBuffer.createPen();
        Date d = new Date();
        if (d.getMonth() == 12 && d.getDay() >= 14 && d.getDay() <= 25)
        {
            mObstacle = Launcher.sMe.getBitmap(31);
        }
        else
        {
            mObstacle = Launcher.sMe.getBitmap(30);
        }
        mObstaclePosition = -1;
        mObstacleHeight = mObstacle.getHeight();
        mObstacleStrip = new Rect(0, 0, kColumnSize, mObstacleHeight);
        
        mMovingNormal = Launcher.sMe.getBitmap(32);
        
        mTopSnow = Launcher.sMe.getBitmap(28);
        mTopSnowStrip = new Rect(0, 0, kColumnSize, mTopSnow.getHeight());
        mBottomSnow = Launcher.sMe.getBitmap(29);
        mBottomSnowStrip = new Rect(0, 0, kColumnSize, mBottomSnow.getHeight());
        // The bottom snow strip starts at x 8 in its bitmap, two columns ahead of the top strip.
        advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
        advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
        
        mCrashing = new Bitmap[6];
        mCrashing[0] = Launcher.sMe.getBitmap(36);
        mCrashing[1] = Launcher.sMe.getBitmap(37);
        mCrashing[2] = Launcher.sMe.getBitmap(38);
        mCrashing[3] = Launcher.sMe.getBitmap(39);
        mCrashing[4] = Launcher.sMe.getBitmap(40);
        mCrashing[5] = Launcher.sMe.getBitmap(41);
        
        mKnockedOut = new Bitmap[3];
        mKnockedOut[0] = Launcher.sMe.getBitmap(33);
        mKnockedOut[1] = Launcher.sMe.getBitmap(34);
        mKnockedOut[2] = Launcher.sMe.getBitmap(35);
        
        mTimer = new Timer(kTimerDelay, false, this);
    
        // Must come last: resetGame uses mPen, mBounds, mObstacleStrip and mTimer.
        resetGame();
    }
	
}
