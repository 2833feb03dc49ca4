package b.y.c.y;

// Marker interface.
public interface b_2 extends a {}
