package red.chat.whatsroulette.Activities;

/**
 * Runs the profile wizard again for the signed-in user; its answers replace the stored ones and
 * its last step goes back to the roulette.
 */
public class UpdateProfileActivity extends FirstIntro {
}
