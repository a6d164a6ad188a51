// Stands in for the runtime-permission helper's callback (the helper is not served).
package f.c.a;

import java.util.List;

public interface d_2 {

    void a(List<String> granted, boolean allGranted);

    void b(List<String> denied, boolean doNotAskAgain);
}
