/*
 * Lets the user pan and zoom an image beneath a fixed crop frame and exports the framed region.
 * The frame is computed from an aspect ratio when layout changes, or when setAspectRatio is called
 * on a view that is already laid out. onDraw paints a border, a thirds grid and a dimmed surround
 * around the frame. After an image change or a touch release, checkImageBounds pans the image back
 * until it covers the frame. getCroppedImage and saveCroppedBitmap both use getCroppedBitmap,
 * which maps the frame back through the image matrix into bitmap pixels.
 */
package com.common.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropImageView extends ZoomImageView
{
	/**
	 * maskPaint is translucent black for the area outside the frame, and borderPaint is white for
	 * the frame and its grid; both are created in initPaints.
	 */
	Paint			maskPaint, borderPaint;
	/**
	 * cropRect is in view coordinates and stays null until both aspect values are positive;
	 * tempRect is reused by onDraw for the mask bands.
	 */
	private Rect	cropRect, tempRect;

	private int		aspectX, aspectY;

	public CropImageView(Context context)
	{
		super(context);
		initPaints(context);
	}

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints(context);
	}

	/**
	 * Returns null without an image, and returns the source bitmap unchanged when there is no
	 * frame, so callers must check identity before recycling.
	 */
	private Bitmap getCroppedBitmap()
	{
		Bitmap bitmap = getImageBitmap();
		if (bitmap == null)
		{
			return null;
		}

		if (cropRect == null)
		{
			return bitmap;
		}

		Matrix m = getImageViewMatrix();

		// Get the current display location of the image vertices
		float imageX		= getValue(m, Matrix.MTRANS_X);
		float imageY		= getValue(m, Matrix.MTRANS_Y);

		// Only the X scale is read, so the Y scale is taken to be the same.
		float imageScale	= getValue(m, Matrix.MSCALE_X);

		// Get the portion of the image that appears in the crop rect
		int rectX			= (int) ((cropRect.left - imageX) / imageScale);
		int rectY			= (int) ((cropRect.top - imageY) / imageScale);
		int rectWidth		= (int) (cropRect.width() / imageScale);
		int rectHeight		= (int) (cropRect.height() / imageScale);

		// Clip the rect to the actual image size
		if (rectX < 0)
		{
			rectX = 0;
		}

		if (rectY < 0)
		{
			rectY = 0;
		}

		if (rectWidth > bitmap.getWidth() - rectX)
		{
			rectWidth = bitmap.getWidth() - rectX;
		}

		if (rectHeight > bitmap.getHeight() - rectY)
		{
			rectHeight = bitmap.getHeight() - rectY;
		}

		// Proportionally resize the rect according to requested aspect
		float imgAspect	= (float) aspectY / aspectX;
		float cropAspect = (float) rectHeight / rectWidth;
		if (imgAspect < cropAspect)
		{
			rectHeight = (int) (rectWidth * imgAspect);
		}
		else
		{
			rectWidth = (int) (rectHeight / imgAspect);
		}

		// Now create a bitmap with a clipped image from the view
		Matrix scaleMatrix = new Matrix();
		// The factor aspectX / rectWidth makes the output aspectX pixels wide. Example: an aspect
		// of 400x300 on an 800-wide region scales by 0.5, giving 400x300.
		scaleMatrix.setScale((float) aspectX / rectWidth, (float) aspectX / rectWidth);

		try
		{
			// Any failure, such as a zero width left after clipping, yields null.
			return Bitmap.createBitmap(bitmap, rectX, rectY, rectWidth, rectHeight, scaleMatrix, false);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The frame is produced only when both values are positive; otherwise cropRect becomes null
	 * and nothing is masked.
	 */
	public void setAspectRatio(int x, int y)
	{
		aspectX = x;
		aspectY = y;
		// A view already laid out gets its rect now; otherwise onLayout computes it.
		if (getWidth() > 0)
		{
			cropRect = computeCropRect();
			invalidate();
		}
	}

	/**
	 * Encodes the crop as JPEG at quality 100, or returns null when no cropped bitmap could be
	 * made.
	 */
	public byte[] getCroppedImage()
	{
		byte[] ret = null;
		Bitmap cropped = getCroppedBitmap();
		if (cropped != null)
		{
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			cropped.compress(Bitmap.CompressFormat.JPEG, 100, outstr);

			// The crop is freed once it is encoded, unless it is the displayed bitmap that the
			// view still draws.
			if (cropped != displayedBitmap && !cropped.isRecycled())
			{
				cropped.recycle();
			}

			ret = outstr.toByteArray();

			try
			{
				outstr.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	protected void onImageChanged()
	{
		// An animated pan brings a new image under the frame.
		checkImageBounds(true);
	}

	@Override
	protected Rect computeCropRect()
	{
		// Insets the constrained side by 50 px on each edge and centres the other side. Example:
		// in a 600x1000 view at 1:1, cropAspect 1 < viewAspect 1.667, which gives a 500x500 frame
		// at x 50, y 250.
		if (aspectX > 0 && aspectY > 0)
		{
			int w = getWidth();
			int h = getHeight();
			int rectWidth, rectHeight, x, y;

			float cropAspect = (float) aspectY / aspectX;
			float viewAspect = (float) h / w;

			if (cropAspect < viewAspect)
			{
				rectWidth	= w - 100;
				rectHeight	= aspectY * rectWidth / aspectX;
				x			= 50;
				y			= (h - rectHeight) / 2;
			}
			else
			{
				rectHeight	= h - 100;
				rectWidth	= aspectX * rectHeight / aspectY;
				x			= (w - rectWidth) / 2;
				y			= 50;
			}

			return new Rect(x, y, x + rectWidth, y + rectHeight);
		}
		else
		{
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The image is drawn first so that the border, grid and mask sit on top of it.
		super.onDraw(canvas);

		if (cropRect != null)
		{

			// top edge
			canvas.drawRect(cropRect.left - 5, cropRect.top - 5, cropRect.right + 5, cropRect.top, borderPaint);

			// left edge
			canvas.drawRect(cropRect.left - 5, cropRect.top - 5, cropRect.left, cropRect.bottom + 5, borderPaint);

			// right edge
			canvas.drawRect(cropRect.right, cropRect.top - 5, cropRect.right + 5, cropRect.bottom + 5, borderPaint);

			// bottom edge
			canvas.drawRect(cropRect.left - 5, cropRect.bottom, cropRect.right + 5, cropRect.bottom + 5, borderPaint);

			// Now flesh out the center with lines
			float width			= cropRect.width();
			float height		= cropRect.height();

			int left			= cropRect.left;
			int right			= cropRect.right;
			int top				= cropRect.top;
			int bottom			= cropRect.bottom;

			float partialWidth	= width / 3f;
			float partialHeight	= height / 3f;

			canvas.drawLine(left, top + partialHeight, right, top + partialHeight, borderPaint);
			canvas.drawLine(left, top + partialHeight * 2, right, top + partialHeight * 2, borderPaint);
			canvas.drawLine(left + partialWidth, top, left + partialWidth, bottom, borderPaint);
			canvas.drawLine(left + partialWidth * 2, top, left + partialWidth * 2, bottom, borderPaint);

			// The top and bottom bands span the full width, and the side bands cover only the rows
			// between them, so no area is darkened twice.
			tempRect.set(0, 0, getRight(), cropRect.top - 5);
			canvas.drawRect(tempRect, maskPaint);
			tempRect.set(0, cropRect.top - 5, cropRect.left - 5, cropRect.bottom + 5);
			canvas.drawRect(tempRect, maskPaint);
			tempRect.set(cropRect.right + 5, cropRect.top - 5, getRight(), cropRect.bottom + 5);
			canvas.drawRect(tempRect, maskPaint);
			tempRect.set(0, cropRect.bottom + 5, getRight(), getBottom());
			canvas.drawRect(tempRect, maskPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// The frame is recomputed only when the view's bounds changed.
		if (changed)
		{
			cropRect = computeCropRect();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The superclass handles the gesture first, and this method only adds the bounds check on
		// release.
		boolean ret = super.onTouchEvent(event);

		if (displayedBitmap != null)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (isFlinging())
				{
					// During a fling, a gap is only detected, not animated away; the fling is
					// stopped instead.
					if (checkImageBounds(false))
					{
						stopFling();
					}
				}
				else
				{
					checkImageBounds(true);
				}
			}
		}

		return ret;
	}

	/**
	 * Maps the bitmap corners to view coordinates, then shifts the image only when it lies
	 * entirely beyond the frame on an axis, bringing its near edge to the frame edge. dimen
	 * enables the vertical check and stretch enables the horizontal one.
	 */
	@Override
	protected void moveImageIntoCrop(boolean dimen, boolean stretch, boolean animate)
	{
		if (displayedBitmap == null)
		{
			return;
		}

		if (cropRect == null)
		{
			// we need to wait until a crop rect has been set...
			invalidate();
			return;
		}

		Matrix m = getImageViewMatrix();

		float[] leftUp = new float[]
		{
			0, 0
		};
		float[] rightDown = new float[]
		{
			displayedBitmap.getWidth(), displayedBitmap.getHeight()
		};

		MatrixUtils.mapPoints(m, leftUp);
		MatrixUtils.mapPoints(m, rightDown);

		float deltaX = 0;
		float deltaY = 0;

		// If the dimension is required to fit into the crop rectangle...
		if (dimen)
		{

			if (leftUp[1] > cropRect.bottom)
			{
				deltaY = cropRect.bottom - leftUp[1];
			}
			else if (rightDown[1] < cropRect.top)
			{
				deltaY = cropRect.top - rightDown[1];
			}
		}

		// Check the horizontal
		if (stretch)
		{
			if (leftUp[0] > cropRect.right)
			{
				deltaX = cropRect.right - leftUp[0];
			}
			else if (rightDown[0] < cropRect.left)
			{
				deltaX = cropRect.left - rightDown[0];
			}
		}

		postTranslate(deltaX, deltaY);

		if (animate)
		{
			// The matrix has already moved, so the animation starts at minus the delta and slides
			// to zero over 250 ms, showing the move.
			Animation animation = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
			animation.setStartTime(SystemClock.uptimeMillis());
			animation.setDuration(250);
			setAnimation(animation);
		}

		setImageMatrix(getImageViewMatrix());
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// The frame is handed to the superclass for placement, and then the image is zoomed 10%
		// about the frame centre.
		super.setImageBitmapInRect(bitmap, cropRect);

		if (cropRect != null)
		{
			zoomTo(getScale() * 1.1f, cropRect.centerX(), cropRect.centerY(), 800f);
		}
	}

	protected void initPaints(Context context)
	{
		maskPaint = new Paint();
		maskPaint.setColor(Color.argb(127, 0, 0, 0));
		borderPaint = new Paint();
		borderPaint.setColor(Color.rgb(255, 255, 255));

		tempRect = new Rect();
		// Set here so that both constructors enable the superclass crop mode.
		cropMode = true;
	}

	/**
	 * If the image's left edge is inside the frame, shifts the image so that the edges meet;
	 * otherwise the right edge is checked, and the vertical axis is handled the same way. Example:
	 * an image left edge at 80 with the frame left at 50 gives deltaX -30. Returns whether a gap
	 * was found, and pans only when animate is set.
	 */
	protected boolean checkImageBounds(boolean animate)
	{
		if (displayedBitmap == null || cropRect == null)
		{
			return false;
		}

		float deltaX = 0;
		float deltaY = 0;
		boolean change = false;

		Matrix m = getImageViewMatrix();
		float[] leftUp = new float[]
		{
				0, 0
		};
		float[] rightDown = new float[]
		{
				displayedBitmap.getWidth(), displayedBitmap.getHeight()
		};
		MatrixUtils.mapPoints(m, leftUp);
		MatrixUtils.mapPoints(m, rightDown);

		if (leftUp[0] > cropRect.left)
		{
			deltaX = cropRect.left - leftUp[0];
			change = true;
		}
		else if (rightDown[0] < cropRect.right)
		{
			deltaX = cropRect.right - rightDown[0];
			change = true;
		}

		if (leftUp[1] > cropRect.top)
		{
			deltaY = cropRect.top - leftUp[1];
			change = true;
		}
		else if (rightDown[1] < cropRect.bottom)
		{
			deltaY = cropRect.bottom - rightDown[1];
			change = true;
		}

		if (animate && change)
		{
			panBy(deltaX, deltaY, 200f);
		}

		return change;
	}

	public boolean saveCroppedBitmap(String fileName)
	{
		Bitmap bitmap = getCroppedBitmap();
		// The last argument is true only when the crop is a different bitmap from the displayed
		// one.
		return BitmapSaver.save(bitmap, fileName, bitmap != displayedBitmap);
	}
}
