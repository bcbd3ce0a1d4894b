// Stand-in for the base of the ranges copy's facade class (a Kotlin multi-file facade part); empty.
package range;

class RangeBase {
}
