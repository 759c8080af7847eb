/*
 * Reads the license text file from the app's assets into one string and shows it in the bodyInfo
 * text view, beneath a toolbar with a back icon.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.belviren.DrWiFi.R;

public class LicenseActivity extends BaseActivity {

    /**
     * アセットフォルダからライセンステキストを取得する
     */
    protected String readLicenseText() {
        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;
        try {
            InputStream input = getAssets().open("open_source_license.txt");
            br = new BufferedReader(new InputStreamReader(input));
            String str;
            // readLine drops each line ending and one \n is added per line, so "a\r\nb" becomes
            // "a\nb\n"; on a read error the lines read so far are kept.
            while ((str = br.readLine()) != null) {
                sb.append(str + "\n");
            }

        } catch (IOException e) {
            // 読み込めなかった場合は、読み込めた分だけを返す
        } finally {
            try {
                // Closing br also closes the asset stream it wraps; if open failed, br is null and
                // an empty string is returned.
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // close(入力ストリーム)は何もしない
            }
        }

        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクションバーの設定
        setupToolbar(R.layout.a_license, R.string.configure_license, BaseActivity.ActionBarMode.BACK_ICON);

        TextView textView = (TextView) findViewById(R.id.bodyInfo);
        String bodyText = readLicenseText();

        //ライセンスのテキストがない場合は""を代入 -> 画面表示を空欄にする
        if (bodyText == null){
        	bodyText = "";
        }
        	
        textView.setText(bodyText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item, not only the back icon, ends the screen here.
        navigatingBack = true;
        finish();

        return false;
    }
}
