/*
 * Classifies an ingredient name into one IngredientType by case-insensitive matching against
 * keyword lists, and each type carries a display string and a colour resource. The keyword lists
 * are built once per instance. The allergen categories take their keywords from the extractor's
 * synonyms at construction. getType walks the categories in list order and returns the first hit,
 * so category order settles names that match several lists.
 */
package com.brarora.androidapp.fooddiary.presentation.common.ingredient

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.OpenFoodFactsIngredientsAllergenExtractor
import com.brarora.androidapp.fooddiary.domain.model.DefaultAllergen

/**
 * The extractor is only used while building identifiers and is not kept as a property.
 */
class IngredientTypeFactory(allergenExtractor: OpenFoodFactsIngredientsAllergenExtractor = OpenFoodFactsIngredientsAllergenExtractor()) {

    /**
     * Declaration order here is the order in which IngredientPillAdapter sorts pills, and it is
     * separate from the matching order in identifiers.
     */
    enum class IngredientType(@StringRes val nameRes: Int, @ColorRes val colorRes: Int) {
        VITAMIN(R.string.vitamin, R.color.emerald),
        ADDITIVE(R.string.additive, com.brarora.mvpkit.R.color.flat_alizarin),
        OIL(R.string.oil, R.color.oil),
        SUGAR(R.string.sugar, R.color.new_pink),
        GLUTEN(R.string.gluten, R.color.orange),
        MILK(R.string.milk, R.color.peterriver),
        FISH(R.string.fish, R.color.greensea),
        NUTS(R.string.nuts, R.color.carrot),
        OTHER(R.string.other, R.color.asbestos),
    }

    /**
     * Order matters: a name that matches keywords in several categories gets the first category
     * listed. For example, "Ascorbic Acid" and "Sucrose" also appear under ADDITIVE, but they
     * resolve to VITAMIN and SUGAR.
     */
    private val identifiers: List<Pair<IngredientType, List<String>>> = listOf(
        IngredientType.VITAMIN to listOf("vitamin", "vitamins", "vit ", "minerals", "mineral", "flavonoids", "carotenoids", "lycopene", "isoflavones", "resveratrol", "catechins", "riboflavin", "folic acid", "iron", "zinc", "niacin", "thiamin", "Vitamin A", "Choline", "Chondroitin", "Calcium", "Iron", "Magnesium", "Zinc", "Potassium", "Selenium", "Copper", "Manganese", "Chromium", "Molybdenum", "Iodine", "Cobalt", "Boron", "Phosphorus", "Lycopene", "Lutein", "Zeaxanthin", "Inositol", "Alpha-Lipoic Acid", "Coenzyme Q10", "Glucosamine", "Omega-3 Fatty Acids", "Omega-6 Fatty Acids", "Conjugated Linoleic Acid", "L-Carnitine", "Creatine", "L-Arginine", "Beta-Carotene", "Taurine", "Phosphatidylcholine", "Phosphatidylserine", "Resveratrol", "Quercetin", "Lycopene", "Carotenoids", "Methylsulfonylmethane", "Pectin", "Glucosinolates", "Anthocyanidins", "Proanthocyanidins", "Phycocyanins", "Chlorophylls", "Betalains", "Chlorogenic Acids", "Polyphenols", "Thiamin", "Riboflavin", "Niacin", "Pantothenic Acid", "Pyridoxine", "Biotin", "Folic Acid", "Cyanocobalamin", "Ascorbic Acid", "Cholecalciferol", "Tocopherol", "Phylloquinone"),
        IngredientType.OIL to listOf("Olive oil", "Canola oil", "Vegetable oil", "Sunflower oil", "Peanut oil", "Sesame oil", "Coconut oil", "Avocado oil", "Palm oil", "Corn oil", "Flaxseed oil", "Almond oil", "Walnut oil", "Pistachio oil", "Cashew oil", "Soybean oil", "Mustard oil", "Grape seed oil", "Hemp oil", "Rice bran oil", "Apricot kernel oil", "Borage oil", "Evening primrose oil", "Carrot seed oil", "Black cumin seed oil"),
        IngredientType.SUGAR to listOf("sugar", "fructose", "maltol", "syrup", "Dextrin", "Dextrose", "Fructose", "Galactose", "Glucose", "Maltose", "Sucrose", "maltodextrin", "Diastatic malt", "honey", "Molasses", "Treacle", "Caramel", "Nectar"),
        IngredientType.GLUTEN to allergenExtractor.getSynonymsFor(DefaultAllergen.GLUTEN),
        IngredientType.MILK to allergenExtractor.getSynonymsFor(DefaultAllergen.MILK),
        IngredientType.NUTS to allergenExtractor.getSynonymsFor(DefaultAllergen.TREE_NUTS) + allergenExtractor.getSynonymsFor(DefaultAllergen.PEANUTS),
        IngredientType.FISH to allergenExtractor.getSynonymsFor(DefaultAllergen.FISH),
        IngredientType.ADDITIVE to listOf("Monosodium Glutamate", "Ascorbic Acid", "Butylated Hydroxyanisole", "Butylated Hydroxytoluene", "Propyl Gallate", "Citric Acid", "Sodium Benzoate", "Sulfites", "Potassium Bromate", "Potassium Sorbate", "Calcium Carrageenan", "GDL", "EDTA", "Glycerol Esters of Wood Rosins", "Xanthan Gum", "Polysorbate 60", "Caramel Color", "Polyglycerol Esters of Fatty Acids", "High Fructose Corn Syrup", "Brominated Vegetable Oil", "Sodium Nitrate", "Sodium Nitrite", "Diglycerides", "Monoglycerides", "Lecithin", "Tocopherols", "Vitamin A Palmitate", "Vitamin D3", "Vitamin B12", "Calcium Disodium EDTA", "Gelatin", "Maltodextrin", "Gum Acacia", "Gum Arabic", "Gum Tragacanth", "Gum Ghatti", "Gum Karaya", "Invert Sugar", "Lactic Acid", "Malic Acid", "Methylcellulose", "Modified Food Starch", "Natural and Artificial Flavors", "Polydextrose", "Potassium Chloride", "Propylene Glycol", "Sodium Carboxymethylcellulose", "Sorbitol", "Sucralose", "Sucrose", "Textured Soy Protein", "Titanium Dioxide", "Cellulose", "Corn Syrup", "Corn Syrup Solids", "Hydrogenated Starch Hydrolysates", "Hydrolyzed Protein", "Maltitol", "Mannitol", "Partially Hydrogenated Vegetable Oil", "Saccharin", "Sodium Citrate", "Stearic Acid", "Sucrose Acetate Isobutyrate", "Vanillin")
    )

    /**
     * Worked example: "High Fructose Corn Syrup" is listed under ADDITIVE, but it contains the
     * SUGAR keyword "fructose" and SUGAR is checked earlier, so getType returns SUGAR.
     */
    fun getType(name: String): IngredientType {
        // Both the name and each keyword are lowercased, so matching ignores case. The keywords
        // are lowercased again on every call.
        val lowerCased = name.lowercase()
        identifiers.forEach { (type, values) ->
            values.forEach {
                val valueInLowerCase = it.lowercase()
                // Identifiers shorter than 4 characters have to match the whole name
                if (it.length >= 4) {
                    if (lowerCased.contains(valueInLowerCase)) return type
                } else {
                    if (lowerCased == valueInLowerCase) return type
                }
            }
        }
        // Reached when no keyword matched, and IngredientPillAdapter then hides the category
        // label.
        return IngredientType.OTHER
    }

}
