// Stand-in for Icepick 3's annotation (not served here): marks a field that a "..$$Icepick"
// injector saves and restores.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no value element, unlike Icepick's, which names a custom Bundler.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State
{
}
