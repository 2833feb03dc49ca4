package b.y.c.y;

// Marker interface.
public interface d_2 extends b_2 {}
