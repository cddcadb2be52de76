// Stand-in for the ad SDK's initialization status, handed to the init listener once the stand-in is ready.
package f4;

public final class b_2 {
}
