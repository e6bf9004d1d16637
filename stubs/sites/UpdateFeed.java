import java.io.IOException;

/**
 * Stand-in for the app's update feed at https://updates.example/ (update_free.json,
 * update_original.json and their _api25 forms), from the "updates app" entry of catalogue.txt:
 * {"latestVersion", "latestVersionCode", "url", "releaseNotes"}.
 */
final class UpdateFeed implements Site {
    final Catalogue cat;

    UpdateFeed(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        if (!r.path.matches("/update_(free|original)(_api25)?\\.json")) return false;
        Catalogue.Work app = cat.work("updates", "app");
        StringBuilder notes = new StringBuilder();
        for (String line : app.story.split("\n")) notes.append(notes.length() == 0 ? "" : ",").append(Req.js(line));
        r.json("{\"latestVersion\":" + Req.js(app.title) + ",\"latestVersionCode\":" + app.count("code")
                + ",\"url\":\"https://updates.example/app\",\"releaseNotes\":[" + notes + "]}\n");
        return true;
    }
}
