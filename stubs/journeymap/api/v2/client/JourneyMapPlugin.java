// Stand-in for JourneyMap API v2's @JourneyMapPlugin: marks a plugin class for JourneyMap to find.
package journeymap.api.v2.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JourneyMapPlugin {
    String apiVersion();
}
