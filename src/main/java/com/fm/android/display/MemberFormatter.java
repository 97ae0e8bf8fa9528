/*
 * Builds display strings and yes/no checks from member data for the UI. The name methods fall back
 * from the nickname to a localized user-ID label. The profile methods look up age, location,
 * height and body size through the shared Options tables and join the non-blank pieces with
 * TextJoiner. The contact methods map each ContactType onto the matching MemberContact field, and
 * hasAnyContact reuses getContactValue across all enum values; every method is static and keeps no
 * state.
 */
package com.fm.android.display;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;

import com.fm.android.R;
import com.fm.android.member.MemberImageInfo;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.profile.ContactType;
import com.fm.service.ImageInfo;
import com.fm.service.MemberContact;
import com.fm.service.MemberInfo;
import com.fm.service.MemberInterest;
import com.fm.service.PhotoAlbumInfo;
import com.obmetra.firstmeet.util.common.Options;

import java.util.ArrayList;
import java.util.List;

public class MemberFormatter {

    /**
     * Returns the nickname when it is not blank, otherwise the localized user-ID label followed by
     * " : " and the entry id, e.g. "<label> : 42". Only one piece is ever appended, so the " / "
     * delimiter never appears in the result.
     */
    public static String entryDisplayName(Context context, MemberInfoEntry entry) {
        TextJoiner joiner = new TextJoiner("");
        if (StringUtils.isNotBlank(entry.getNickname())) {
            joiner.append(entry.getNickname(), " / ");
        } else {

            String id = context.getString(R.string.userBasicInfo_userID) + " : " + entry.getId();
            joiner.append(id, " / ");
        }
        return joiner.getText();
    }

    /**
     * Uses the same fallback as entryDisplayName, but a null basic info also falls back to the id
     * form instead of failing.
     */
    public static String infoDisplayName( Context context, MemberInfo memberInfo) {
        TextJoiner joiner = new TextJoiner("");
        if (memberInfo.getBasicInfo() != null && StringUtils.isNotBlank(memberInfo.getBasicInfo().getNickName())) {
            joiner.append(memberInfo.getBasicInfo().getNickName(), " / ");
        } else {

            String id = context.getString(R.string.userBasicInfo_userID) + " : " + memberInfo.getId();
            joiner.append(id, " / ");
        }
        return joiner.getText();
    }


    /**
     * Produces "age / location" on the first line, then a newline, then labelled height and
     * body-size lines joined by "\n". A null location drops the " / " part, and a blank height or
     * size drops that line. Example: no location, height "170" and a blank size give
     * "<age>\n<height label> : 170". Basic info and living location must be non-null, since both
     * are dereferenced without checks.
     */
    public static String buildProfileDetails(Context context, MemberInfo memberInfo) {
        Options option = Options.getInstance();

        String[] zodicIcons = context.getResources().getStringArray(R.array.zodic_unicode_icon);
        String zodicIcon ="";

        // The zodiac key is used as a 1-based index, so key 1 selects element 0 of the icon array;
        // the array is read only when the key is known to the zodiac options.
        if(Options.keyToValue(option.zodiacOption, memberInfo.getBasicInfo().getZodiac()) != null)
            zodicIcon = zodicIcons[memberInfo.getBasicInfo().getZodiac() - 1];

        String ageString = context.getString(R.string.year_olds, memberInfo.getBasicInfo().getAge());

        // keyToSubValue resolves the district within the city; a null result means no location
        // text is shown.
        String locationString =  Options.keyToSubValue(option.locationOption, memberInfo.getBasicInfo().getLivingLocation().getCity(), memberInfo.getBasicInfo().getLivingLocation().getDistrict());
        String dataString = ageString;
        if( locationString != null) {
            dataString += " / ";
            dataString += locationString;
        }
        // The newline is added even when the height and size lines are both empty, so the result
        // can end in "\n".
        dataString += "\n";
        TextJoiner joiner = new TextJoiner("");
        String height = Options.keyToValue(option.heightOption, memberInfo.getBasicInfo().getHeight());
        if(StringUtils.isNotBlank(height))
            height = context.getString(R.string.height) + " : " + height;
        joiner.append(height, "\n");
        String size = Options.keyToValue(option.bodySizeOption, memberInfo.getBasicInfo().getBodySize());
        if(StringUtils.isNotBlank(size))
            size = context.getString(R.string.bodySize) + " : " + size;
        joiner.append(size, "\n");
        dataString += joiner.getText();

        return dataString;
    }

    /**
     * Returns only the first line of buildProfileDetails, without the trailing newline or the
     * height and body-size lines. The same non-null requirements on basic info and living location
     * apply.
     */
    public static String buildAgeLocation(Context context, MemberInfo memberInfo) {
        Options option = Options.getInstance();

        String[] zodicIcons = context.getResources().getStringArray(R.array.zodic_unicode_icon);
        String zodicIcon ="";

        if(Options.keyToValue(option.zodiacOption, memberInfo.getBasicInfo().getZodiac()) != null)
            zodicIcon = zodicIcons[memberInfo.getBasicInfo().getZodiac() - 1];

        String ageString = context.getString(R.string.year_olds, memberInfo.getBasicInfo().getAge());

        String locationString =  Options.keyToSubValue(option.locationOption, memberInfo.getBasicInfo().getLivingLocation().getCity(), memberInfo.getBasicInfo().getLivingLocation().getDistrict());
        String dataString = ageString;
        if( locationString != null) {
            dataString += " / ";
            dataString += locationString;
        }
        return dataString;
    }

    /**
     * Flattens every album's images into one list in album order, wrapping each in
     * MemberImageInfo. A null album list yields an empty list, while each album's own image list
     * must be non-null.
     */
    public static ArrayList<ImageInfo> collectPhotos(MemberInfo memberInfo) {

        ArrayList<ImageInfo> photos = new ArrayList<ImageInfo>();

        if( memberInfo.getAlbums() != null) {
            for(PhotoAlbumInfo album : memberInfo.getAlbums()) {
                for( ImageInfo image : album.getImages()) {
                    photos.add( new MemberImageInfo(image));
                }
            }
        }

        return photos;


    }

    /**
     * Writes value into the MemberContact field that matches contactType. A null contact is
     * ignored, and a type without a case leaves the contact unchanged.
     */
    public static void setContactValue(MemberContact memberContact, ContactType contactType, String value)
    {
        if( memberContact == null)
            return;

        switch (contactType)
        {
            case Whatsapp:
                memberContact.setWhatsapp(value);
                break;

            case Facebook:
                memberContact.setFacebook(value);
                break;

            case Skype:
                memberContact.setSkype(value);
                break;

            case Email:
                memberContact.setEmail(value);
                break;

            case Wechat:
                memberContact.setWechat(value);
                break;

            case Hangout:
                memberContact.setHangout(value);
                break;

            case Line:
                memberContact.setLine(value);
                break;

            case Weibo:
                memberContact.setWeibo(value);
                break;

        }


    }

    /**
     * Delegates to the matching have-method on MemberContact; a null contact or a type with no
     * case returns false.
     */
    public static boolean hasContactValue(MemberContact memberContact, ContactType contactType)
    {
        if( memberContact == null)
            return false;

        boolean isSet = false;
        switch (contactType)
        {
            case Whatsapp:
                isSet = memberContact.haveWhatsapp();
                break;

            case Facebook:
                isSet = memberContact.haveFacebook();
                break;

            case Skype:
                isSet = memberContact.haveSkype();
                break;

            case Email:
                isSet = memberContact.haveEmail();
                break;

            case Wechat:
                isSet = memberContact.haveWechat();
                break;

            case Hangout:
                isSet = memberContact.haveHangout();
                break;

            case Line:
                isSet = memberContact.haveLine();
                break;

            case Weibo:
                isSet = memberContact.haveWeibo();
                break;
        }


        return isSet;
    }

    /**
     * Reads the field that matches contactType, returning null for a null contact or for a type
     * with no case.
     */
    public static String getContactValue(MemberContact memberContact, ContactType contactType)
    {
        if( memberContact == null)
            return null;

        String value = null;
        switch (contactType)
        {
            case Whatsapp:
                value = memberContact.getWhatsapp();
                break;

            case Facebook:
                value = memberContact.getFacebook();
                break;

            case Skype:
                value = memberContact.getSkype();
                break;

            case Email:
                value = memberContact.getEmail();
                break;

            case Wechat:
                value = memberContact.getWechat();
                break;

            case Hangout:
                value = memberContact.getHangout();
                break;

            case Line:
                value = memberContact.getLine();
                break;

            case Weibo:
                value = memberContact.getWeibo();
                break;

        }

        return value;
    }

    /**
     * Walks ContactType.values() in declaration order and stops at the first type whose value is
     * not blank, treating null, empty and whitespace-only values as absent. A type with no case in
     * getContactValue reads as null and is skipped.
     */
    public static boolean hasAnyContact(MemberContact memberContact)
    {
        if( memberContact == null)
            return false;

        boolean hasAny = false;

        for (ContactType contactType : ContactType.values())
        {
            String value =getContactValue(memberContact, contactType);
            if( StringUtils.isNotBlank(value)  )
            {
                hasAny = true;
                break;
            }
        }

        return hasAny;
    }

    /**
     * True when the interests object exists and at least one of the food, hobby, sport or pet
     * choice lists has an element.
     */
    public static boolean hasInterests(MemberInterest memberInterests)
    {
        return memberInterests != null &&
                (
                !isNullOrEmpty(memberInterests.getFoodChoices()) ||
                !isNullOrEmpty(memberInterests.getHobbyChoices()) ||
                !isNullOrEmpty(memberInterests.getSportChoices()) ||
                !isNullOrEmpty(memberInterests.getPetChoices())
                );

    }

    /**
     * Treats null and zero size alike, so callers need no separate null check.
     */
    public static boolean isNullOrEmpty(List list){
        return list == null || list.size() == 0;
    }

    /**
     * True only when the member and all three Ms values are non-null; a single missing value makes
     * the whole statistic unavailable.
     */
    public static boolean hasMsStats(MemberInfo memberInfo)
    {
        return memberInfo != null && memberInfo.getMs() != null && memberInfo.getMemberMs() != null && memberInfo.getTotalMs() != null;

    }

}
