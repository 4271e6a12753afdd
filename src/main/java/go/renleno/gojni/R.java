package go.renleno.gojni;

public final class R {
	private R() {
	}
}
