/*
 * Shows courseware pages in a pager with student and teacher stroke layers on top, and keeps
 * strokes per page sn for each side. pushPenEvent rescales an event from a 6900×4800 design space
 * to its layer size and files it by a source value taken from the reserve bits. It draws the event
 * at once only when it belongs to the current page. showPage moves the pager and reloads both
 * layers from the stores. setPages must run before page selection, because it supplies the list
 * that onPageSelected reads. A global-layout listener gives both layers the fitted page size.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obbelix.courseplay.adapter.CourseWarePagerAdapter;
import com.obbelix.courseplay.util.Size;
import com.obbelix.courseplay.util.SizeUtil;
import com.obbelix.courseplay.entity.CourseNoteTrack;
import com.obbelix.courseplay.entity.CoursePageNote;
import com.obbelix.res.R;
import com.obbelix.rtc.PenEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程回看
 *
 */
public class CourseView extends RelativeLayout {
    private static final String TAG = CourseView.class.getSimpleName();

    private Context context;

    // 题目抠图等
    private CourseWarePagerAdapter adapter;
    private CourseViewPager coursewarePager;

    private NoteView studentNote;
    private NoteView teacherNote;

    /**
     * Per-page note stores keyed by page sn, one for each source. resetNotes replaces these map
     * objects rather than clearing them.
     */
    private Map<Integer, CoursePageNote> studentNotes = Collections.synchronizedMap(new HashMap<Integer, CoursePageNote>());
    private Map<Integer, CoursePageNote> teacherNotes = Collections.synchronizedMap(new HashMap<Integer, CoursePageNote>());

    /**
     * Events whose sn matches this value are drawn as they arrive; others are only stored.
     */
    private int currentPaperSn = 0;
    private int currentIndex = 0;
    /**
     * The same list is handed to the adapter, so pager positions are also indices into it.
     */
    private List<CourseNoteTrack> pages;

    private OptionStatusListener optionStatusListener;

    public CourseView(Context context) {
        super(context);
        init(context);
        setListeners();
    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setListeners();
    }

    public CourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setListeners();
    }

    /**
     * Keeps bits 5–7 of reserve and shifts them down, giving 0–7. For example, reserve 37 gives
     * (37 & 224) >> 5 = 32 >> 5 = 1. Callers act only on 0 (teacher layer) and 1 (student layer).
     */
    private int extractSource(int reserve) {
        return (reserve & 224) >> 5;
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_coure_view, this);
        coursewarePager = (CourseViewPager) findViewById(R.id.view_courseware);
        studentNote = (NoteView) findViewById(R.id.view_student_note);
        teacherNote = (NoteView) findViewById(R.id.view_teacher_note);

        adapter = new CourseWarePagerAdapter(context);
        coursewarePager.setAdapter(adapter);
    }

    /**
     * Changes the event in place, before pushPenEvent stores it.
     */
    private void scaleEvent(PenEvent event) {
        int width = 0;
        int height = 0;
        int source = extractSource(event.reserve);
        switch (source) {
            case 0:
                width = teacherNote.getWidth();
                height = teacherNote.getHeight();
                break;
            case 1:
                width = studentNote.getWidth();
                height = studentNote.getHeight();
                break;
        }

        // A layer with no size yet (not laid out) or no layer (another source) has nothing to
        // scale to, so the event keeps its coordinates.
        if (width == 0 || height == 0) {
            return;
        }

        // designed page size
        int designedWidth = 6900;
        int designedHeight = 4800;

        // Only commands 0, 1 and 2 have their coordinates scaled; any other command keeps its
        // values.
        int cmd = extractCmd(event.cmd);
        switch (cmd) {
            case 0:
            case 1:
            case 2:
                scaleCoordinates(event, designedWidth, designedHeight, width, height);
                break;
        }
    }

    /**
     * Cordinate
     *
     * @param event
     * @param sourceWidth
     * @param sourceHeight
     * @param targetWidth
     * @param targetHeight
     */
    public static void scaleCoordinates(PenEvent event, int sourceWidth,
                                        int sourceHeight, int targetWidth, int targetHeight) {

        // Fits the source aspect into the target box by shrinking the side that is too long, then
        // scales the four coordinates. Worked example with source 6900×4800 and target 1380×960:
        // 1380/960 = 1 and 6900/4800 = 1, so the else branch runs and height = 4800*1380/6900 =
        // 960. Then x1 = 3450 becomes 3450*1380/6900 = 690.
        int width = targetWidth;
        int height = targetHeight;
        if (width / height > (sourceWidth / sourceHeight)) {
            width = sourceWidth * height / sourceHeight;
        } else {
            height = sourceHeight * width / sourceWidth;
        }

        event.x1 = event.x1 * width / sourceWidth;
        event.x2 = event.x2 * width / sourceWidth;
        event.y1 = event.y1 * height / sourceHeight;
        event.y2 = event.y2 * height / sourceHeight;
    }

    /**
     * Keeps the low four bits, giving 0–15. For example, 18 gives 2.
     */
    private int extractCmd(int cmd) {
        return cmd & 15;
    }

    private void setListeners() {
        // Fits an 800×580 box into this view, then fits the design space into that box, and gives
        // both stroke layers the resulting size.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = getWidth();
                int viewHeight = getHeight();

                Size currentPageSize = new Size(800, 580);
                Size actualSize = SizeUtil.fitSize(currentPageSize, new Size(viewWidth, viewHeight));

                //zoom
                Size designedSize = new Size(6900, 4800);
                Size pageSize = SizeUtil.fitSize(designedSize, new Size(actualSize.width, actualSize.height));
                ViewGroup.LayoutParams params = studentNote.getLayoutParams();
                // Setting the params asks for another layout pass, so they are set only when the
                // size changes; otherwise every pass would request the next one.
                if (params.width == pageSize.width && params.height == pageSize.height) {
                    return;
                }
                params.width = pageSize.width;
                params.height = pageSize.height;

                studentNote.setLayoutParams(params);
                teacherNote.setLayoutParams(params);
            }
        });
        coursewarePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager position is used as a list index, which only works if setPages has
                // already supplied the adapter's list.
                CourseNoteTrack pageNote = pages.get(i);

                if (pageNote != null) {

                    // The option bar shows only when the page type is exactly 2 and the page is
                    // finished. Upload state then takes precedence over sync state.
                    if (pageNote.getPageType() == 2 && pageNote.isFinished()) {
                        if (optionStatusListener != null) {
                            optionStatusListener.onVisible(true, 4, pageNote);
                        }

                        if (pageNote.isUploaded()) {
                            if (optionStatusListener != null) {
                                optionStatusListener.onResultVisible(true, pageNote);
                            }
                        } else if (pageNote.isSynced()) {
                            if (optionStatusListener != null) {
                                optionStatusListener.onSelectVisible(true, pageNote);
                            }
                        }

                    } else {
                        if (optionStatusListener != null) {
                            optionStatusListener.onVisible(false, 4, pageNote);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Clears only the drawn layers. The per-page stores keep their strokes.
     */
    public void clearNotes() {
        studentNote.clear();
        teacherNote.clear();
    }

    /**
     * Both layers are cleared first, so a page with no stored strokes shows blank. The index must
     * be a valid pager position, and the move does not animate.
     */
    public void showPage(int index, int paperSn) {
        studentNote.clear();
        teacherNote.clear();

        currentPaperSn = paperSn;
        currentIndex = index;

        coursewarePager.setCurrentItem(index, false);

        if (studentNotes.containsKey(paperSn)) {
            studentNote.setPageNote(studentNotes.get(paperSn));
        }

        if (teacherNotes.containsKey(paperSn)) {
            teacherNote.setPageNote(teacherNotes.get(paperSn));
        }
    }

    /**
     * Replaces both stores with new empty maps, so every earlier stroke is dropped.
     */
    public void resetNotes() {
        studentNotes = Collections.synchronizedMap(new HashMap<Integer, CoursePageNote>());
        teacherNotes = Collections.synchronizedMap(new HashMap<Integer, CoursePageNote>());
    }

    /**
     * Setting the adapter again rebuilds the pager pages. showPage then restores the saved
     * position and strokes.
     */
    public void refreshPages() {
        coursewarePager.setAdapter(adapter);
        showPage(currentIndex, currentPaperSn);
    }

    public void stopNotes() {
        studentNote.release();
        teacherNote.release();
    }

    /**
     * Scaling runs before storing, so the stores hold coordinates already in layer pixels.
     */
    public void pushPenEvent(PenEvent event) {
        scaleEvent(event);

        int source = extractSource(event.reserve);
        if (source == 0) {
            // A page's store is created on the first event for that page.
            if (!teacherNotes.containsKey(event.paperSn)) {
                teacherNotes.put(event.paperSn, new CoursePageNote(event.paperSn));
            }

            teacherNotes.get(event.paperSn).pushPenEvent(event);

            // The store is handed back to the layer only when it belongs to the shown page. Events
            // for other pages wait until showPage loads them.
            if (event.paperSn == currentPaperSn) {
                teacherNote.setPageNote(teacherNotes.get(event.paperSn));
            }
        } else if (source == 1) {
            if (!studentNotes.containsKey(event.paperSn)) {
                studentNotes.put(event.paperSn, new CoursePageNote(event.paperSn));
            }

            studentNotes.get(event.paperSn).pushPenEvent(event);

            if (event.paperSn == currentPaperSn) {
                studentNote.setPageNote(studentNotes.get(event.paperSn));
            }
        }
    }

    /**
     * Set ask question listener
     *
     * @param l
     */
    public void setAskQuestionOnClickListener(CourseWarePagerAdapter.OnAskClickListener l) {
        adapter.setOnAskClickListener(l);
    }

    /**
     * option status listener
     *
     * @param l
     */
    public void setOptionStatusListener(OptionStatusListener l) {
        this.optionStatusListener = l;
    }

    /**
     * Expects a non-empty list, because it reads the first track's page index as the starting sn.
     * Both stores are cleared, so strokes from a previous course do not carry over.
     */
    public void setPages(List<CourseNoteTrack> pageNotes) {
        pages = pageNotes;

        adapter.setData(pages);
        adapter.notifyDataSetChanged();

        currentIndex = 0;
        currentPaperSn = pages.get(0).getPageIndex();

        studentNotes.clear();
        teacherNotes.clear();

        showPage(currentIndex, currentPaperSn);
    }

    public void setRoomId(int roomId) {
        adapter.setRoomId(roomId);
    }

    /**
     * onPageSelected calls these methods: onVisible on each selection, and one of the other two
     * only for finished type-2 pages.
     */
    public interface OptionStatusListener {
        void onVisible(boolean visible, int height, CourseNoteTrack pageNote);
        void onSelectVisible(boolean visible, CourseNoteTrack pageNote);
        void onResultVisible(boolean visible, CourseNoteTrack pageNote);
    }
}
