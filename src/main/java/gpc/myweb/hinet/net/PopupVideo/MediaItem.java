/*
 * Holds one entry of a media list (path, size, dates, duration, resolution, type) and orders
 * entries by the static PopupVideoActivity.sortMode. The mode is read on every comparison, so a
 * sort follows whatever mode is set while it runs.
 */
package gpc.myweb.hinet.net.PopupVideo;

public final class MediaItem implements Comparable {
    public String resolution = "0x0";
    public String name = "";
    public String path = "";
    public long id = 0;
    public long lastModified = 0;
    public long length = 0;
    public long duration = 60000;
    public String type = "";

    public MediaItem() {
        super();
    }

    public final int compareTo(Object o) {
        return compareByMode((MediaItem)o);
    }
    
    /**
     * Case-insensitive name order clamped to -1, 0 or 1; it breaks ties in the date, duration and
     * resolution modes and is the default for unknown modes.
     */
    private int compareName(MediaItem c) {
      return this.name.compareToIgnoreCase(c.name) < 0? -1:
        this.name.compareToIgnoreCase(c.name) > 0? 1 : 0;
    }
    
    private int compareByMode(MediaItem c) {
      switch (PopupVideoActivity.sortMode) {
      case 0:
        return -1;

      case 1:
        return compareName(c);
        
      // Reverse name order: when this is "a" and the other is "b" the result is 1, so "b" sorts
      // first.
      case 2://name D
        return this.name.compareToIgnoreCase(c.name) < 0? 1:
          this.name.compareToIgnoreCase(c.name) <= 0? 0:-1;

      case 3://date
        if (this.lastModified>c.lastModified) {
          return 1;
        } else if (this.lastModified<c.lastModified) {
          return -1;
        } else {
          return compareName(c);
        }

      // Newest first; equal timestamps fall back to ascending name order, not descending.
      case 4://date D
        if (this.lastModified>c.lastModified) {
          return -1;
        } else if (this.lastModified<c.lastModified) {
          return 1;
        } else {
          return compareName(c);
        }

      case 5://duration
        if (this.duration>c.duration) {
          return 1;
        } else if (this.duration<c.duration) {
          return -1;
        } else {
          return compareName(c);
        }

      // Longest first; equal durations fall back to ascending name order.
      case 6://duration D
        if (this.duration>c.duration) {
          return -1;
        } else if (this.duration<c.duration) {
          return 1;
        } else {
          return compareName(c);
        }

      // Wider resolution sorts first; equal widths fall back to name order. A resolution that
      // can't be parsed counts as width 0, so the order stays the same whichever way it is asked.
      case 7://resolution
        int myResW = 0, otherResW = 0;
        try {
          myResW = Integer.valueOf(resolution.split("x")[0]);
        } catch (Exception ignore) {
        }
        try {
          otherResW = Integer.valueOf((c.resolution).split("x")[0]);
        } catch (Exception ignore) {
        }
        if (myResW>otherResW) {
          return -1;
        } else if (myResW<otherResW) {
          return 1;
        } else {
          return compareName(c);
        }

      default:
        return compareName(c);
      }
    }

  }
