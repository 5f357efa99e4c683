/*
 * Turns a pull-parser stream into a live view tree in one pass. Each start tag creates a widget by
 * reflection and attaches it to the innermost open element, and each end tag closes that element.
 * Layout ids map to runtime ids in viewIds, which is never cleared, so it grows across builds on
 * one builder.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Builds a view tree from a placement's XML layout. Element names are simple android.widget class
 * names; attributes are id, width, height, orientation and, on the root only, density.
 */
public class LayoutBuilder {
    // YM platform id -> generated runtime view id
    public final HashMap<String, Integer> viewIds = new HashMap<>();
    private final float density;

    public LayoutBuilder(float density) {
        this.density = density;
    }

    /**
     * Creates each element's view, nests it as the elements nest and adds the root to the
     * container. The root's density attribute is stored as a Float in its tag.
     */
    public ViewGroup build(XmlPullParser parser, ViewGroup container, Context context)
            throws XmlPullParserException, IOException, ReflectiveOperationException {
        // Elements still open; the top is the parent of the next start tag.
        ArrayDeque<View> open = new ArrayDeque<>();
        ViewGroup root = null;
        // Begins at the parser's current event, so the parser must not be past the root's start
        // tag.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                open.pop();
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // The tag must name an android.widget class with a (Context) constructor, or a
            // ReflectiveOperationException ends the build.
            View view = (View) Class.forName("android.widget." + parser.getName())
                    .getConstructor(Context.class).newInstance(context);
            String id = parser.getAttributeValue(null, "id");
            if (id != null) {
                view.setId(View.generateViewId());
                viewIds.put(id, view.getId());
            }
            // Any orientation but vertical, including none, gives horizontal.
            if (view instanceof LinearLayout) {
                ((LinearLayout) view).setOrientation("vertical".equals(parser.getAttributeValue(null, "orientation"))
                        ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    size(parser.getAttributeValue(null, "width")), size(parser.getAttributeValue(null, "height")));
            if (open.isEmpty()) {
                // The root must be a ViewGroup, as must any element with children, or a cast
                // throws ClassCastException.
                root = (ViewGroup) view;
                String baseDensity = parser.getAttributeValue(null, "density");
                if (baseDensity != null) {
                    root.setTag(Float.valueOf(baseDensity));
                }
                container.addView(root, params);
            } else {
                ((ViewGroup) open.peek()).addView(view, params);
            }
            open.push(view);
        }
        return root;
    }

    private int size(String value) {
        if (value == null || value.equals("wrap_content")) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (value.equals("match_parent")) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // "120" at density 3 gives 360 and "10" gives 30; a value that is not a number throws
        // NumberFormatException.
        return Math.round(Float.parseFloat(value) * density);
    }
}
