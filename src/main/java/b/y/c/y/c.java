package b.y.c.y;

// Marker interface.
public interface c extends a {}
