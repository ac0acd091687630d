-- Database "ops" (configuration and master data): tables of the entities its DAOs read and write.
-- Each table matches the @DatabaseTable/@DatabaseField annotations of its entity class.

CREATE TABLE `pos_control_data` (
    `id` BIGINT,
    `posMode` VARCHAR NOT NULL,
    `posState` VARCHAR NOT NULL,
    `billSlots` VARCHAR,
    `shiftId` BIGINT,
    `cashierEmpNo` VARCHAR,
    `loggedOnCashierEmpNos` VARCHAR,
    `emergencyState` VARCHAR,
    `bookingDate` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `tax` (
    `id` BIGINT,
    `name` VARCHAR NOT NULL,
    `country` VARCHAR NOT NULL,
    `comment` VARCHAR NOT NULL,
    `active` SMALLINT NOT NULL,
    `valueR1` VARCHAR,
    `valueR2` VARCHAR,
    `valueR3` VARCHAR,
    `valueR4` VARCHAR,
    UNIQUE (`name`),
    PRIMARY KEY (`id`)
);

CREATE TABLE `product` (
    `id` BIGINT,
    `name` VARCHAR NOT NULL,
    `nameShort` VARCHAR,
    `ingredientInfo` VARCHAR,
    `allergenInfo` VARCHAR,
    `type` VARCHAR NOT NULL,
    `taxBasePriceCurrency` VARCHAR,
    `taxBasePriceAmount` VARCHAR,
    `taxBasePriceScale` INTEGER,
    `printerId` BIGINT,
    `depositPlu_id` BIGINT,
    `courseDefault` INTEGER,
    `tax_id` BIGINT NOT NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE `product_part` (
    `id` BIGINT,
    `parent_id` BIGINT NOT NULL,
    `amount` BIGINT NOT NULL,
    `maxAmount` BIGINT NOT NULL,
    `position` INTEGER NOT NULL,
    `type` VARCHAR NOT NULL,
    `product_id` BIGINT,
    `assortment_id` BIGINT,
    PRIMARY KEY (`id`)
);

CREATE TABLE `assortment` (
    `id` BIGINT,
    `name` VARCHAR NOT NULL,
    `defaultProduct_id` BIGINT,
    PRIMARY KEY (`id`)
);

CREATE TABLE `assortment_product` (
    `assortment_id` BIGINT NOT NULL,
    `product_id` BIGINT NOT NULL,
    `position` INTEGER NOT NULL,
    `priceModAmount` VARCHAR,
    `priceModCurrency` VARCHAR,
    `priceModScale` INTEGER,
    UNIQUE (`assortment_id`,`product_id`)
);

CREATE TABLE `plu` (
    `id` BIGINT,
    `number` VARCHAR NOT NULL,
    `name` VARCHAR NOT NULL,
    `product_id` BIGINT NOT NULL,
    `salesTypeSetting` VARCHAR NOT NULL,
    `priceGrossAmount` VARCHAR,
    `priceGrossCurrency` VARCHAR,
    `priceGrossScale` INTEGER,
    `fractionBaseUnit` VARCHAR NOT NULL,
    `fractionInputUnit` VARCHAR NOT NULL,
    `fractionMultiplier` INTEGER NOT NULL,
    `fractionScale` INTEGER NOT NULL,
    `scanCodes` VARCHAR,
    UNIQUE (`number`),
    PRIMARY KEY (`id`)
);

CREATE TABLE `discount` (
    `id` BIGINT,
    `type` VARCHAR NOT NULL,
    `name` VARCHAR NOT NULL,
    `description` VARCHAR,
    `params` VARCHAR,
    UNIQUE (`name`),
    PRIMARY KEY (`id`)
);

CREATE TABLE `screen_menu` (
    `id` BIGINT,
    `name` VARCHAR NOT NULL,
    `columnCount` INTEGER NOT NULL,
    `rowCount` INTEGER NOT NULL,
    `spacing` INTEGER,
    `displayPluNumber` SMALLINT NOT NULL,
    `displayPluPrice` SMALLINT NOT NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE `screen_button` (
    `id` BIGINT,
    `label` VARCHAR NOT NULL,
    `textSize` INTEGER,
    `columnNo` INTEGER NOT NULL,
    `rowNo` INTEGER NOT NULL,
    `colSpan` INTEGER NOT NULL,
    `rowSpan` INTEGER NOT NULL,
    `menu_id` BIGINT NOT NULL,
    `plu_id` BIGINT,
    `nextMenu_id` BIGINT,
    `colorText` VARCHAR NOT NULL,
    `colorBackground` VARCHAR NOT NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE `screen_show_slide` (
    `id` INTEGER,
    `transitionType` VARCHAR NOT NULL,
    `url` VARCHAR NOT NULL,
    `duration` INTEGER NOT NULL,
    `expires` BIGINT NOT NULL,
    `etag` VARCHAR,
    `lastModified` VARCHAR,
    `cacheURI` VARCHAR,
    PRIMARY KEY (`id` AUTOINCREMENT)
);
