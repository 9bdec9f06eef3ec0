/*
 * Turns an animated image stream into a list of frames. It seeks a Movie to each 100 ms step and
 * draws that moment into its own new ARGB_8888 bitmap. read appends to one frames list that is
 * never cleared, and getFrames hands back that same list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated image (GIF) into frames, sampled every FRAME_DELAY milliseconds over the
 * animation. An image without animation gives one frame.
 */
public class FrameDecoder {

    private static final int FRAME_DELAY = 100;

    private final List<Frame> frames = new ArrayList<Frame>();

    public void read(InputStream in) {
        Movie movie = Movie.decodeStream(in);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        // A still image reports duration 0, which is raised to 1, so the loop runs once and yields
        // one frame whose delay is 1.
        int duration = Math.max(movie.duration(), 1);
        for (int time = 0; time < duration; time += FRAME_DELAY) {
            Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(bitmap), 0, 0);
            // The last frame gets only the time that remains: 250 ms gives frames at 0, 100 and
            // 200 with delays 100, 100 and 50.
            frames.add(new Frame(bitmap, Math.min(FRAME_DELAY, duration - time)));
        }
    }

    /** The frames read so far (all of them once read returned). */
    public List<Frame> getFrames() {
        return frames;
    }
}
