/*
 * Overlays annotation views on a MapView by placing them with absolute margins inside a
 * FrameLayout. Callers add or remove annotations and call onCameraChanged after each camera move;
 * adding and camera changes reproject world coordinates to screen points through MapView, and
 * every one of these calls then runs refreshAnnotations, which creates missing views, decides
 * visibility and positions or hides each view. The annotations list is the shared state: it
 * carries the projected screen fields between calls, and the views of its entries are the children
 * of this layout.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AnnotationHolderLayout extends FrameLayout {
    public final List<Annotation> annotations = new ArrayList<Annotation>();
    /**
     * Annotations whose z exceeds this are hidden; the default lets every z pass this test.
     */
    public float maxZ = Float.MAX_VALUE;

    public AnnotationHolderLayout(Context context) {
        super(context);
        internalInit();
    }

    public AnnotationHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        internalInit();
    }

    public AnnotationHolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        internalInit();
    }

    private void internalInit() {
    }

    private void refreshAnnotations() {
        int width = this.getWidth();
        int height = this.getHeight();
        // Sorts by descending screen_order, so the views brought to front later in the loop, those
        // with smaller screen_order, end up drawn on top.
        Collections.sort(annotations);

        for (final Annotation item : annotations) {
            if (item.view == null) {
                item.view = Annotation.getDefaultAnnotationView(getContext(), item);
                item.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Measures with an unspecified spec so the wrapped size is known before layout,
                // which the anchor on the next line needs.
                item.view.measure(0, 0);
                item.setAnchor(0, -item.view.getMeasuredHeight() / 2);
            }
            // Reattached on every refresh; it reads item.listener at click time, so a listener set
            // after adding still fires.
            item.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onAnnotationClick(item);
                    }
                }
            });

            boolean isVisible = true;

            // Hidden when past maxZ, when screen_order is negative, when screen_x is outside 0 to
            // width, or when screen_y is above the top edge; the bottom check waits for the
            // measured height.
            if (item.z > maxZ) {
                isVisible = false;
                Log.d("AnnotationHolderLayout", "refreshAnnotations: " + item.z + " " + maxZ);
            } else {
                if (item.screen_order < 0) {
                    isVisible = false;
                } else if (item.screen_x < 0 || item.screen_x > width) {
                    isVisible = false;
                } else if (item.screen_y < 0) {
                    isVisible = false;
                }
            }

            if (isVisible) {
                int w = item.view.getMeasuredWidth();
                int h = item.view.getMeasuredHeight();
                // A view set by the caller may not have been measured yet and report zero size, so
                // it is measured here before its size is used.
                if (w == 0 || h == 0) {
                    item.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    item.view.measure(0, 0);
                    w = item.view.getMeasuredWidth();
                    h = item.view.getMeasuredHeight();
                }
                // Lets a view stay shown while its point lies up to one view height below the
                // bottom edge.
                if (item.screen_y > height + h) {
                    isVisible = false;
                }
                if (isVisible) {
                    item.view.setVisibility(VISIBLE);
                    // Centers the view on the point, then applies the anchor: with point (100,
                    // 200), size 60 by 40 and the default anchor (0, -20), left is 70 and top is
                    // 160, so the view's bottom meets the point.
                    int x = (int) (item.screen_x - w / 2.0f) + item.anchor_x;
                    int y = (int) (item.screen_y - h / 2.0f) + item.anchor_y;
                    LayoutParams params = new LayoutParams(item.view.getLayoutParams());
                    params.leftMargin = x;
                    params.topMargin = y;
                    params.bottomMargin = -h;
                    params.rightMargin = -w;
                    // A view already attached only gets new params; a new one is added without a
                    // layout request, and a layout is requested here only when the list holds
                    // exactly one annotation.
                    if (item.view.getParent() != null) {
                        item.view.setLayoutParams(params);
                        AnnotationHolderLayout.this.bringChildToFront(item.view);
                    } else {
                        AnnotationHolderLayout.this.addViewInLayout(item.view, -1, params, true);
                        if (annotations.size() == 1) {
                            AnnotationHolderLayout.this.requestLayout();
                        }
                    }
                }
            }

            if (!isVisible) {item.view.setVisibility(GONE);}
        }

        invalidate();
    }

    private void updateScreenPosition(MapView drawView, Collection<Annotation> annotations) {
        // Nulls are skipped in both loops in the same order, so each non-null annotation reads
        // back the position built from it; the array keeps the full collection size.
        if (annotations != null && !annotations.isEmpty()) {
            int index = 0;
            HDMVec3[] positions = new HDMVec3[annotations.size()];
            for (Annotation item : annotations) {
                if (item == null) {continue;}
                positions[index++] = new HDMVec3(item.x, item.y, item.z);
            }
            // The projected values are read back from the same array: x and y become screen
            // coordinates and z becomes screen_order.
            drawView.projectCoordinateToScreenPoints(positions);
            index = 0;
            for (Annotation item : annotations) {
                if (item == null) {continue;}
                HDMVec3 item_vec = positions[index++];
                item.screen_x = item_vec.getX();
                item.screen_y = item_vec.getY();
                item.screen_order = item_vec.getZ();
            }
        }
    }

    public void addAnnotation(Annotation annotation, MapView drawView) {
        List<Annotation> list = new ArrayList<Annotation>(1);
        list.add(annotation);
        addAnnotations(list, drawView);
    }

    public void addAnnotations(Collection<Annotation> annotations, MapView drawView) {
        for (Annotation annotation : annotations) {
            // Duplicates are dropped by identity through equals; afterwards every held annotation
            // is reprojected, not only the new ones.
            if (this.annotations.indexOf(annotation) >= 0) {continue;}
            this.annotations.add(annotation);
        }
        updateScreenPosition(drawView, this.annotations);

        refreshAnnotations();
    }

    public void onCameraChanged(MapView drawView) {
        updateScreenPosition(drawView, annotations);
        refreshAnnotations();
    }

    public void removeAllAnnotations() {
        annotations.clear();
        // With the list already cleared, the following refresh has nothing to place and only
        // invalidates.
        removeAllViews();

        refreshAnnotations();
    }

    public void removeAnnotation(Annotation annotation) {
        List<Annotation> list = new ArrayList<Annotation>(1);
        list.add(annotation);
        removeAnnotations(list);
    }

    public void removeAnnotations(Collection<Annotation> annotations) {
        // Removes entries from the list by identity, then detaches each one's view from this
        // layout.
        this.annotations.removeAll(annotations);
        for (Annotation annotation : annotations) {
            removeView(annotation.view);
        }
        refreshAnnotations();
    }
}
