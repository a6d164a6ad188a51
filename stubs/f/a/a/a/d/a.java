// Stands in for the wheel picker's listener (the wheel picker is not served).
package f.a.a.a.d;

import com.github.gzuliyujiang.wheelview.widget.WheelView;

public interface a {

    void a(WheelView wheelView);

    void b(WheelView wheelView, int state);

    void c(WheelView wheelView, int position);

    /**
     * An item was selected.
     */
    void d(WheelView wheelView, int position);
}
