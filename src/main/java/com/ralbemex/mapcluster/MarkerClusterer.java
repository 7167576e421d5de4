/*
 * Groups map points into clusters by their on-screen distance and keeps one map marker per
 * cluster. A full pass snapshots the items, clusters the snapshot on a two-thread pool and posts
 * the result to the handler's thread. There the result replaces the cluster list and all markers
 * are redrawn, but only if no newer pass has started since. Single additions made between passes
 * go straight into the existing clusters, and only the affected marker changes. Marker clicks are
 * matched back to their cluster and passed to the listener with its items; icons are built from
 * the first item's point-of-interest data.
 */
package com.ralbemex.mapcluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.POIResultData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对Marker进行点聚合
 */
public class MarkerClusterer implements AMap.OnMarkerClickListener {
	private List<ClusterItem> items;//展示及聚合的item
	private AMap map;//高德地图
	private List<Cluster> clusters;//聚合的点
	private Projection projection;//地图Projection
	/**
	 * Distance in screen pixels below which an item joins an existing cluster.
	 */
	private int gridSize;//聚合的半径系数
	private Context context;
	private ArrayList<Marker> markers; //marker点
	private ExecutorService executor;
	private ClusterClickListener clusterClickListener;
	/**
	 * Last zoom that triggered a pass; starting at 0 means the first onZoomChanged at any other
	 * zoom reclusters.
	 */
	private float currentZoom = 0;
	/**
	 * When false, findNearbyCluster never matches, so every item becomes its own cluster, and a
	 * single-item cluster gets the drawn circle icon.
	 */
	private boolean clusterEnabled = true;
	/**
	 * clusterPass counts started passes and appliedPass records the last one whose result was
	 * swapped in; they differ while a pass is still running.
	 */
	private int clusterPass = 0;
	private int appliedPass = 0;
	/**
	 * Text size in dp for the drawn circle icon, converted to pixels when drawing.
	 */
	private int clusterTextSize = 25;
	// 聚合完成后在主线程重绘marker
	// The handler belongs to the thread that created the clusterer, so markers are redrawn there
	// after each background clustering pass.
	private Handler refreshHandler = new Handler();

	/**
	 * 构造函数
	 */
	public MarkerClusterer(AMap map, int gridSize, Context context) {
		this(map, null, gridSize,context);
	}

	/**
	 * 构造函数
	 */
	public MarkerClusterer(AMap map, List<ClusterItem> items2, int gridSize,Context context) {
		if (items2 != null) {
			this.items = items2;
		} else {
			this.items = new ArrayList<ClusterItem>();
		}
		if (markers == null) {
			markers = new ArrayList<Marker>();
		}
		clusterEnabled = true;
		this.context = context;
		clusters = new ArrayList<Cluster>();
		this.map = map;
		// Registers itself with the map so marker clicks reach onMarkerClick.
		map.setOnMarkerClickListener(this);
		projection = map.getProjection();
		this.gridSize = gridSize;
		// With two threads a new pass can start while an older one runs; the pass number check
		// drops the older result.
		executor = Executors.newFixedThreadPool(2);
		// Starts the first pass at once, even for an empty item list.
		clusterAllItems();
	}
	
	public void setClusterClickListener(ClusterClickListener clusterClickListener) {
		this.clusterClickListener = clusterClickListener;
	}

	/**
	 * 添加一个聚合项并绘制
	 * 
	 * @param item
	 */
    public void addItem(ClusterItem item) {
        // Adds to the item list and places the item at once, without a full reclustering pass,
        // unless a pass is still running, in which case a new pass is started.
        items.add(item);
        if (appliedPass != clusterPass) {
            clusterAllItems();
        } else {
            insertItem(item);
        }
    }
	/**
	 * 重新绘制
	 */
	private void redrawMarkers() {
		// Removes every tracked marker before adding one per cluster, which keeps markers and
		// clusters one to one.
		clearMarkers();
		for (Cluster cluster : clusters) {
			addClusterMarker(cluster);
		}
	}
	
	/**
	 * 添加一个聚合点Marker
	 * 
	 * @param cluster
	 */
	private void addClusterMarker(Cluster cluster) {
		LatLng latlng = cluster.getCenterLatLng();
		MarkerOptions markerOptions = new MarkerOptions();
		// Anchor 0.5, 0.5 centers the icon on the cluster's position.
		markerOptions.anchor(0.5f, 0.5f)
				.icon(createClusterIcon(cluster.getItemCount(),cluster.getItems())).position(latlng);
		Marker clusterMarker = map.addMarker(markerOptions);
		markers.add(clusterMarker);
		// The cluster keeps its marker so onMarkerClick and updateClusterIcon can find it later.
		cluster.setMarker(clusterMarker);
	}

	private BitmapDescriptor createClusterIcon(int clusterCount,
			List<ClusterItem> list) {
		TextView textView = new TextView(context);
		// Precondition: the list is non-empty and its first item is a PoiClusterItem; only that
		// first item's data picks the icon.
		POIResultData data = ((PoiClusterItem)list.get(0)).getPoiData();
		Drawable drawable = createCircleDrawable(clusterCount,data);
		// Icon choice: a drawn circle only for a single item while clustering is off, a count
		// badge for more than one item, otherwise the point's category icon.
		if (drawable != null) {
			textView.setBackgroundDrawable(drawable);
		} else {
			if(clusterCount > 1) {
				textView.setBackgroundResource(R.drawable.map_cluster);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextColor(context.getResources().getColor(R.color.map_clustor_color));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
				textView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.clustor_padding), 0, 0);
				textView.setText(clusterCount + "");
			} else {
				textView.setBackgroundResource(Utility.getPoiCategoryIcon(data));
			}
		}
		return BitmapDescriptorFactory.fromView(textView);
	}

	/**
	 * Replaces the icon on the cluster's existing marker, so the cluster must already have a
	 * marker from addClusterMarker.
	 */
	private void updateClusterIcon(Cluster toUpdate) {
		toUpdate.getMarker().setIcon(createClusterIcon(toUpdate.getItemCount(),toUpdate.getItems()));
	}

	/**
	 * 对点进行聚合
	 */
	private void clusterAllItems() {
		// Clusters are emptied now and rebuilt on a worker thread, then swapped in on the
		// handler's thread. Old markers stay until the handler redraws.
		clusters.clear();
		// The pass number is captured so the posted result can tell whether a newer pass started
		// meanwhile.
		final int pass = ++clusterPass;
		// The copy lets the worker read a fixed list while addItem keeps adding to the live one.
		final List<ClusterItem> snapshot = new ArrayList<ClusterItem>(items);
		executor.submit(new Runnable() {

			@Override
			public void run() {
				final List<Cluster> result = new ArrayList<Cluster>();
				for (ClusterItem item : snapshot) {
					LatLng latlng = item.getPosition();
					// Screen positions come from the projection fetched in the constructor.
					Point originPoint = projection.toScreenLocation(latlng);
					// Each item joins the first cluster within gridSize pixels, searched in
					// creation order, or starts a new cluster created from its own point.
					Cluster foundCluster = findNearbyCluster(originPoint, result);
					if (foundCluster != null) {
						foundCluster.addItem(item);
					} else {
						Cluster temp = new Cluster(originPoint, latlng);
						result.add(temp);
						temp.addItem(item);
					}
				}

				refreshHandler.post(new Runnable() {
					@Override
					public void run() {
						// A stale pass, for example pass 3 finishing after pass 4 started, is
						// dropped here and its clusters are never shown.
						if (pass == clusterPass) {
							clusters = result;
							appliedPass = pass;
							redrawMarkers();
						}
					}
				});
			}

		});
	}

	/**
	 * 将单独Item添加到某个聚合点
	 * 
	 * @param item
	 */
	private void insertItem(final ClusterItem item) {
        LatLng latlng = item.getPosition();
        Point originPoint = projection.toScreenLocation(latlng);
        // Works on the live cluster list on the caller's thread; addItem calls it only when no
        // pass is pending.
        Cluster foundCluster = findNearbyCluster(originPoint);
        if (foundCluster != null) {
        	foundCluster.addItem(item);
            updateClusterIcon(foundCluster);//只更新该聚合点的图标
        } else {
            Cluster temp = new Cluster(originPoint, latlng);
            clusters.add(temp);
            temp.addItem(item);
            addClusterMarker(temp);
        }
    }

	/**
	 * 查找屏幕坐标附近的聚合点
	 * 
	 * @param SrcPoint
	 * @return
	 */
	private Cluster findNearbyCluster(Point SrcPoint) {
		return findNearbyCluster(SrcPoint, clusters);
	}

	/**
	 * Example: with gridSize 100, an item 30 px right of and 40 px below a cluster center is 50 px
	 * away and joins it; at 60 and 80 px the distance is exactly 100 and it does not join, since
	 * the test is strict.
	 */
	private Cluster findNearbyCluster(Point SrcPoint, List<Cluster> candidates) {
		double distance = 0;
		for (Cluster cluster : candidates) {
			Point mapCenterWorld = cluster.getCenterPoint();
			distance = distance(SrcPoint.x, SrcPoint.y, mapCenterWorld.x, mapCenterWorld.y);
			if(clusterEnabled && distance < gridSize) {
				return cluster;
			}
		}
		return null;
	}

	/**
	 * 求两个点之间的距离
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	private double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * 地图缩放
	 */
	public void onZoomChanged() {
		// Exact float comparison, so any change in zoom, even a fraction of a level, triggers a
		// full pass.
		final float mapZoom = map.getCameraPosition().zoom;
		if (mapZoom != currentZoom) {
			clusterAllItems();
			currentZoom = mapZoom;
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Clicks do nothing without a listener; with one, the first cluster whose marker equals
		// the clicked marker is reported, and false is returned either way.
		if (clusterClickListener != null) {
			Iterator<Cluster> iterator = clusters.iterator();
			while (iterator.hasNext()) {
				Cluster cluster = iterator.next();
				if (marker.equals(cluster.getMarker())) {
					clusterClickListener.onClusterClick(marker, cluster.getItems());
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 未聚合时为单个点创建圆形图标
	 *
	 * @param count
	 * @param data
	 * @return
	 */
	private Drawable createCircleDrawable(int count, POIResultData data) {
		// The circle radius is 36 dp, e.g. 72 px at density 2.
		int radius = dipToPx(context,36);
		if (count == 1 && !clusterEnabled) {
			return new BitmapDrawable(drawCircleBitmap(radius,
					context.getResources().getColor(R.color.map_circle_color), data.getShopCount(), data.getName()));
		}
		return null;
	}

	/**
	 * Draws a filled circle holding the count above a rounded label holding the name. Example at
	 * density 2: radius 72 px gives a height of 2*72*1.5 = 216 px. A name 200 px wide makes the
	 * width 200 and shifts the circle right by 200/2 - 72 = 28 px to center it over the label; a
	 * shorter name leaves width 144 and shift 0.
	 */
	private Bitmap drawCircleBitmap(int radius, int argb, String count, String location) {
		Paint paint = new Paint();
		paint.setTextSize(dipToPx(context,clusterTextSize));
		int locaWidth = (int)paint.measureText(location);
		int width = Math.max(locaWidth,2*radius);
		int height = (int)(2*radius*1.5f);
		int diff = width/2 - radius;//偏移量
		if(diff<0) {
			diff = 0;
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 这里一定要申请空间否则画不出来
		Canvas c = new Canvas(b);
		paint.setAntiAlias(true);
		RectF circleRect = new RectF(diff, 0, diff + 2*radius, 0 + 2*radius);
		paint.setColor(argb);
		c.drawArc(circleRect, 0, 360, true, paint);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		drawCenteredText(count, true, diff, 0, diff + 2*radius, 2*radius, paint, c);

		paint.setAntiAlias(true);
		// The label fills the band below the circle, from y = 2*radius to the bottom, which is
		// radius pixels tall.
		RectF circleRect2 = new RectF(0, radius * 2, width, height);
		paint.setColor(argb);
		c.drawRoundRect(circleRect2,10,10, paint);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		drawCenteredText(location, true,0, radius * 2, width, height, paint, c);

		return b;
	}

	/**
	 * 在矩形内垂直居中绘制文字，shadow为true时水平居中，否则左对齐
	 */
	private void drawCenteredText(String text, boolean shadow, int l, int t,
								 int r, int b, Paint p, Canvas c) {
		Rect rect = new Rect(l, t, r, b);
		Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
		// Places the font's top-to-bottom extent in the middle of the box. Example: a box from 0
		// to 144 with font top -40 and bottom 10 gives (144 - 10 - 40) / 2 + 40 = 87, so the text
		// spans 47 to 97, with 47 px above and below.
		int baseline = rect.top
				+ (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;

		if (shadow) {
			p.setTextAlign(Paint.Align.CENTER);
			c.drawText(text, rect.centerX(), baseline, p);
		} else {
			p.setTextAlign(Paint.Align.LEFT);
			c.drawText(text, rect.left, baseline, p);
		}

	}

	public int dipToPx(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 25 dp at density 1.5 is 37.5,
		// plus 0.5 gives 38.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 清理所有marker点
	 */
	public void clearMarkers() {
		if(markers != null) {
			for(Marker marker: markers){
				if(marker != null) {
					marker.remove();
				}
			}
			// The list is emptied after the markers are removed from the map, so the next redraw
			// does not remove them again.
			markers.clear();
		}
	}
	
	/**
	 * Empties only the item list; clusters and markers already on the map remain.
	 */
	public void clearItems() {
		items.clear();
	}
	
	public void clearClusters() {
		clusters.clear();
		// A pass still running belongs to the cleared items, so its result is not swapped in.
		appliedPass = ++clusterPass;
	}

	/**
	 * 设置是否聚合
	 *
	 * @param b
	 */
	public void setClusterEnabled(boolean b) {
		// Takes effect on the next pass or insertion; existing clusters and icons are not rebuilt
		// here.
		this.clusterEnabled = b;
	}
}
