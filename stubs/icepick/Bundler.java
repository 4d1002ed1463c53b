// Stand-in for Icepick 3's custom bundler type (not served here). The injectors of this library
// only declare an empty map of them, so it has no members.
package icepick;

public interface Bundler<T>
{
}
