// Stand-in for Google's Tasks API completion listener.
package a6;

public interface d_2 {
    void a(h_2 task);
}
