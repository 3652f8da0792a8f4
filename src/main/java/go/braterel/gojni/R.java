package go.braterel.gojni;

public final class R {

    private R() {}
}
