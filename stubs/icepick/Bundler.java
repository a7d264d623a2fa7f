// Stand-in for icepick.Bundler (frankiesardo icepick): custom field (de)serializer; the generated
// X$$Icepick classes only name it in their (empty) BUNDLERS maps, so it declares no members.
package icepick;

public interface Bundler<T> {
}
