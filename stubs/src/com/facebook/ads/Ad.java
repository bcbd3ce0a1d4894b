// Stand-in for Audience Network's Ad: what every listener callback names.
package com.facebook.ads;

public interface Ad {
}
