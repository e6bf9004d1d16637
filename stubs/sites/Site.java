import java.io.IOException;

/**
 * One site of the site stand-in (SiteServer): answers the requests to the hosts it is registered
 * for from the catalogue, or returns false and the server answers 404.
 */
interface Site {
    boolean serve(Req r) throws IOException;
}
