package io.almetec.android.home3d.main.utilities;

import java.util.regex.Pattern;

public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean validate(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
