// Stand-in for io.flutter.view.FlutterView of the embedded Flutter module (the pixel-puzzle
// board), which no registry serves. A plain board: every run of same-coloured pixels in a row of
// the image it is given is one path; a tap on a path fills it. It answers the channel
// "com.ixtafen/pixelPuzzle" the way ControlPresenter and TutorialPresenter expect.
package io.flutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Unlike Flutter's FlutterView, which shows a Dart app's rendered output and passes input and
 * channel messages to the engine, this stub is a plain View that keeps, draws and plays the board
 * itself in Java; its channel traffic and first-frame signal are simulated in-process, partly with
 * posts on the main looper.
 */
public class FlutterView extends View {

    public interface FirstFrameListener {
        void onFirstFrame();
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_ERASE = 1;
    private static final int MODE_FILL_3 = 2;
    private static final int MODE_SAME_COLOR = 3;

    /** One run of same-coloured cells in a row. */
    private static final class Path {
        final int color;
        final int row;
        final int startCol;
        final int length;
        boolean filled;

        Path(int color, int row, int startCol, int length) {
            this.color = color;
            this.row = row;
            this.startCol = startCol;
            this.length = length;
        }
    }

    /** A grid of cells and its paths; cellPath holds the path index of each cell, -1 for none. */
    private static final class Board {
        final int rows;
        final int cols;
        final int[] cellPath;
        final List<Path> paths = new ArrayList<>();

        Board(int[] pixels, int rows, int cols) {
            this.rows = rows;
            this.cols = cols;
            cellPath = new int[rows * cols];
            Arrays.fill(cellPath, -1);
            for (int r = 0; r < rows; r++) {
                int c = 0;
                while (c < cols) {
                    int color = pixels[r * cols + c];
                    int end = c + 1;
                    while (end < cols && pixels[r * cols + end] == color) {
                        end++;
                    }
                    if (Color.alpha(color) != 0) {
                        for (int i = c; i < end; i++) {
                            cellPath[r * cols + i] = paths.size();
                        }
                        paths.add(new Path(color, r, c, end - c));
                    }
                    c = end;
                }
            }
        }

        int lineArea() {
            int area = 0;
            for (Path path : paths) {
                area += path.length;
            }
            return area;
        }

        int progress() {
            int count = 0;
            for (Path path : paths) {
                if (path.filled) {
                    count++;
                }
            }
            return count;
        }
    }

    private final List<FirstFrameListener> mFirstFrameListeners = new ArrayList<>();
    private boolean mFirstFrameDone = false;
    private MethodChannel mChannel;

    private final List<Board> mBoards = new ArrayList<>();
    private int mBoardIndex = 0;
    private boolean mTutorial = false;
    private int mMode = MODE_NONE;
    private int mFocusPath = -1;
    private double[] mSafeArea;
    private float mScale = 1f;
    private boolean mScaling = false;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;

    public FlutterView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(5f, mScale * detector.getScaleFactor()));
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                send("onScaleEnd", (double) mScale);
            }
        });
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        mFirstFrameListeners.add(listener);
    }

    /** Called by the MethodChannel made on this view. */
    public void attachChannel(MethodChannel channel) {
        // Only this stub has this hook: the real view is a binary messenger shared by any number
        // of channels, keyed by name, whereas here the last channel made on the view receives
        // every board event.
        mChannel = channel;
    }

    /**
     * Events go straight to the app's handler on the current thread, with a reply that is dropped,
     * whereas real platform-channel messages from Dart arrive asynchronously.
     */
    private void send(String method, Object arguments) {
        if (mChannel != null) {
            mChannel.deliver(method, arguments);
        }
    }

    /** A call from the app; replies that answer it arrive on a later turn of the main loop. */
    public void onChannelCall(String method, Object arguments) {
        switch (method) {
            case "init": {
                Map<?, ?> params = (Map<?, ?>) arguments;
                byte[] image = (byte[]) params.get("image");
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                mSafeArea = (double[]) params.get("safeArea");
                startBoards(false, new Board(pixels, bitmap.getHeight(), bitmap.getWidth()));
                break;
            }
            case "tutorial": {
                Map<?, ?> params = (Map<?, ?>) arguments;
                mSafeArea = (double[]) params.get("safeArea");
                // Part 1 plays two small boards, then teaches the eraser on the second: it is
                // announced a third time, and the path to erase is pointed out once it is done.
                // The other parts play one board.
                if (Integer.valueOf(1).equals(params.get("part"))) {
                    Board second = tutorialBoard(3);
                    startBoards(true, tutorialBoard(2), second, second);
                } else {
                    startBoards(true, tutorialBoard(2));
                }
                break;
            }
            case "reset":
                if (!mBoards.isEmpty()) {
                    for (Board board : mBoards) {
                        for (Path path : board.paths) {
                            path.filled = false;
                        }
                    }
                    startBoards(mTutorial, mBoards.toArray(new Board[0]));
                }
                break;
            case "erase":
                mMode = MODE_ERASE;
                break;
            case "fill3Paths":
                mMode = MODE_FILL_3;
                break;
            case "fillSameColor":
                mMode = MODE_SAME_COLOR;
                break;
            case "cancelItem":
                mMode = MODE_NONE;
                break;
            case "fillAll": {
                // Fills every path but the last `arguments` still open ones.
                Board board = board();
                int keep = arguments instanceof Integer ? (Integer) arguments : 0;
                List<Integer> open = new ArrayList<>();
                for (int i = 0; i < board.paths.size(); i++) {
                    if (!board.paths.get(i).filled) {
                        open.add(i);
                    }
                }
                fill(open.subList(0, Math.max(0, open.size() - keep)), null);
                break;
            }
            case "focusNext":
                mFocusPath = nextOpenPath(0);
                invalidate();
                break;
            default:
                break;
        }
    }

    private Board board() {
        return mBoards.get(mBoardIndex);
    }

    private void startBoards(boolean tutorial, Board... boards) {
        mBoards.clear();
        mBoards.addAll(Arrays.asList(boards));
        mBoardIndex = 0;
        mTutorial = tutorial;
        mMode = MODE_NONE;
        mFocusPath = -1;
        mScale = 1f;
        post(() -> {
            for (Board board : boards) {
                send("didInit", Arrays.asList(board.paths.size(), board.lineArea()));
            }
        });
        invalidate();
    }

    /** rows x 4 cells, each row one path, in two alternating colours. */
    private static Board tutorialBoard(int rows) {
        int[] pixels = new int[rows * 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (i / 4) % 2 == 0 ? 0xFFE57373 : 0xFF64B5F6;
        }
        return new Board(pixels, rows, 4);
    }

    private int nextOpenPath(int from) {
        List<Path> paths = board().paths;
        for (int i = 0; i < paths.size(); i++) {
            int index = (from + i) % paths.size();
            if (!paths.get(index).filled) {
                return index;
            }
        }
        return -1;
    }

    // Layout: the grid is centred in the safe area (dp, top and bottom) or the whole view.
    private float areaTop() {
        return mSafeArea != null && mSafeArea[0] > 0 ? (float) mSafeArea[0] * getResources().getDisplayMetrics().density : 0f;
    }

    private float areaBottom() {
        float bottom = mSafeArea != null && mSafeArea[1] > 0 ? (float) mSafeArea[1] * getResources().getDisplayMetrics().density : 0f;
        return bottom > areaTop() ? bottom : getHeight();
    }

    private float cellSize() {
        Board board = board();
        return Math.min((float) getWidth() / board.cols, (areaBottom() - areaTop()) / board.rows) * mScale;
    }

    private float gridLeft() {
        return (getWidth() - cellSize() * board().cols) / 2f;
    }

    private float gridTop() {
        return areaTop() + (areaBottom() - areaTop() - cellSize() * board().rows) / 2f;
    }

    private float[] pathCenter(Path path) {
        float cell = cellSize();
        return new float[]{gridLeft() + (path.startCol + path.length / 2f) * cell, gridTop() + (path.row + 0.5f) * cell};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The real view calls first-frame listeners when the engine renders its first frame; here
        // they fire once, on a posted turn after the first layout with a non-zero size, whether or
        // not a board is loaded.
        if (!mFirstFrameDone && getWidth() > 0 && getHeight() > 0) {
            mFirstFrameDone = true;
            post(() -> {
                for (FirstFrameListener listener : new ArrayList<>(mFirstFrameListeners)) {
                    listener.onFirstFrame();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBoards.isEmpty()) {
            return;
        }
        Board board = board();
        float cell = cellSize();
        float left = gridLeft();
        float top = gridTop();
        for (int i = 0; i < board.paths.size(); i++) {
            Path path = board.paths.get(i);
            // Open paths show faintly, filled ones in their colour.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(path.filled ? path.color : (path.color & 0x00FFFFFF) | 0x40000000);
            float x = left + path.startCol * cell;
            float y = top + path.row * cell;
            canvas.drawRect(x, y, x + path.length * cell, y + cell, mPaint);
            if (i == mFocusPath) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(cell / 8f);
                mPaint.setColor(Color.BLACK);
                canvas.drawRect(x, y, x + path.length * cell, y + cell, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches never reach an engine: pinch zoom (scale 1 to 5) and taps are handled here, and
        // a tap is ignored when a pinch took place during the gesture.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScaling = false;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mScaling && !mBoards.isEmpty()) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Board board = board();
        if (mTutorial && board.progress() == board.paths.size() && mMode != MODE_ERASE) {
            return;
        }
        float cell = cellSize();
        int col = (int) Math.floor((x - gridLeft()) / cell);
        int row = (int) Math.floor((y - gridTop()) / cell);
        if (row < 0 || row >= board.rows || col < 0 || col >= board.cols) {
            return;
        }
        int index = board.cellPath[row * board.cols + col];
        if (index < 0) {
            return;
        }
        Path path = board.paths.get(index);
        double[] location = new double[]{x, y};
        switch (mMode) {
            case MODE_ERASE:
                if (path.filled) {
                    path.filled = false;
                    mMode = MODE_NONE;
                    report(path.length, location, "erase");
                }
                break;
            case MODE_FILL_3:
                if (!path.filled) {
                    List<Integer> paths = new ArrayList<>();
                    paths.add(index);
                    for (int i = 0; i < board.paths.size() && paths.size() < 3; i++) {
                        int next = (index + i) % board.paths.size();
                        if (!board.paths.get(next).filled && !paths.contains(next)) {
                            paths.add(next);
                        }
                    }
                    mMode = MODE_NONE;
                    fill(paths, "fill3Paths");
                }
                break;
            case MODE_SAME_COLOR:
                if (!path.filled) {
                    List<Integer> paths = new ArrayList<>();
                    for (int i = 0; i < board.paths.size(); i++) {
                        if (!board.paths.get(i).filled && board.paths.get(i).color == path.color) {
                            paths.add(i);
                        }
                    }
                    mMode = MODE_NONE;
                    fill(paths, "fillSameColor");
                }
                break;
            default:
                if (path.filled) {
                    // Drawn over a finished path: a move that fills nothing.
                    report(0, location, null);
                } else {
                    fill(Arrays.asList(index), null);
                }
                break;
        }
    }

    private void fill(List<Integer> indexes, String consumed) {
        if (indexes.isEmpty()) {
            return;
        }
        Board board = board();
        int length = 0;
        for (int index : indexes) {
            board.paths.get(index).filled = true;
            length += board.paths.get(index).length;
        }
        if (mFocusPath >= 0 && board.paths.get(mFocusPath).filled) {
            mFocusPath = nextOpenPath(mFocusPath);
        }
        float[] last = pathCenter(board.paths.get(indexes.get(indexes.size() - 1)));
        double[] center = new double[]{last[0], last[1]};
        report(length, center, consumed);
        // A tutorial board that is done says so and hands over to the next one.
        if (mTutorial && board.progress() == board.paths.size()) {
            send("onComplete", null);
            if (mBoardIndex < mBoards.size() - 1) {
                mBoardIndex++;
                mMode = MODE_NONE;
                if (board() == board) {
                    // the path last drawn is the one to erase
                    send("eraserPosition", center);
                }
                invalidate();
            }
        }
    }

    /** Reports a drawn line of `length` cells and the progress it leaves. */
    private void report(int length, double[] location, String consumed) {
        Board board = board();
        int progress = board.progress();
        invalidate();
        // Progress first: the tutorial reads the prop that made the move, which the line report ends.
        send("processChange", Arrays.asList(progress, length, location));
        send("lineProcessChange", length);
        if (consumed != null) {
            send("consume", consumed);
        }
    }
}
